/*
 * Shows one menu screen at a time in a ViewFlipper and keeps the saved states of earlier screens
 * on a HistoryEntry stack for back navigation. Menu items arrive through the intent extra or
 * openAction, and createScreen switches on the item's type. Depending on the type it builds a
 * ListMenu, sends player commands, starts a download or shows a time picker. handleNavigation then
 * either treats the item's subtitle as a navigation directive, or pushes the current screen's
 * state and installs the new screen through setScreen, which rebuilds the action bar, search field
 * and dots. Back, home, key and refresh paths re-create saved entries through restoreHistoryEntry.
 * The stack and the browsed player pass to the next instance across configuration changes, and a
 * SqueezeService binding is held from onResume to onPause.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.RefreshListener;
import de.lanvovik.android.squeezecommander.callbacks.SelectionListener;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.service.ServiceBinder;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.android.squeezecommander.settings.SqueezePreferences;
import de.lanvovik.android.squeezecommander.util.DialogFactory;
import de.lanvovik.android.squeezecommander.util.DownloadFetcher;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;
import de.lanvovik.android.squeezecommander.views.DefaultControls;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.comet.PlayerRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

/**
 * Activity for browsing the player menus. Visited screens are kept on a history
 * stack so that the user can navigate back; the stack is kept over configuration changes.
 */


public class FlatMenu extends Activity implements ServiceConnection, RefreshListener {

    private static final String TAG = "FlatMenu";

    /**
     * Intent extra key under which handleIntent expects a serializable MenuItem2 to open.
     */
    private static final String ACTION_EXTRA = "de.lanvovik.android.squeezecommander.menu.action";

    /**
     * Latest created instance, set in onCreate and cleared in onDestroy, so the static
     * finishFlatMenu can reach it.
     */
    private static FlatMenu instance = null;

    /**
     * Screen currently shown in the flipper; null until setScreen first installs one, and null
     * again after handleIntent drops an activated screen with no history left.
     */
    ListMenu screen;
    /**
     * Main-thread Handler created with the activity and handed to each screen that createScreen
     * builds.
     */
    private Handler handler = new Handler();
    /**
     * Saved states of the screens left behind when moving forward, newest on top. onCreate
     * replaces it with the retained stack after a configuration change, and markHistory iterates
     * it under its own lock.
     */
    Stack history = new Stack<HistoryEntry>();

    //instance vars for view elements
    private ViewFlipper viewFlipper;
        private TextView titleView;
	  EditText searchText;
        private Button backButton;
        ImageButton editButton;
        private ImageButton nowPlayingButton;
        private ImageButton searchButton;
        private ImageButton globalSearchButton;
        ImageButton playModeButton;
        /**
         * Player whose menu is browsed. Type 12 items without a label fill it lazily from
         * SqueezeCommander, and it is carried across configuration changes in NavigationState.
         */
        de.lanvovik.android.squeezecommander.menu.PlayerModel currentPlayer;
	  DefaultControls defaultControls;
        private View header;
        private LinearLayout menuDots;

    /**
     * Set when a home item with menu id settings is opened and cleared for menu id home, but only
     * when the item names no player.
     */
    boolean settingsOpen = false;
    /**
     * Global search toggle, initialised from settings in onCreate and passed to each
     * GlobalSearchScreen that createScreen builds.
     */
    private boolean globeOn = false;

    //navigation gestures
    GestureDetector gestureDetector;

    //menu animations
    static int narrowWidth;
    /**
     * Pixel widths converted in onCreate from 250, 120 and 200 dp for the current density; for
     * example, 250 dp at density 2.0 gives 500 px. Being static, they hold the values computed by
     * the latest instance.
     */
    static int wideWidth;
    static int mediumWidth;

    //configuration change handling
    private boolean configChanging = false;
    
    /**
     * Pixel padding placed around each navigation dot that updateDots creates.
     */
    private int horizontalPadding = 5;
	private int verticalPadding = 3;

	//listeners
	  MenuView screenListener = new MenuActionListener(this);
         /**
          * Registered with SqueezeCommander in onCreate and cleared in onDestroy; onResume also
          * calls it directly while no screen exists yet.
          */
         private SelectionListener playerListener = new PlayerListener(this);


	// Service interface to squeeze player.
    private SqueezeService service = null;
    
    

	/**
	 * Sets up the views. Restores the browser state kept over a configuration
	 * change, or else opens the menu action passed in the intent.
	 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Only onRetainNonConfigurationInstance sets this to true; it is read only in the
        // onDestroy log.
        configChanging = false;

	  setContentView(R.layout.flatmenu);

        // Published before the views are set up, so finishFlatMenu can close this activity from
        // here on.
        instance = this;

        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        // Keeps the very first screen added to the flipper from animating in.
        viewFlipper.setAnimateFirstView(false);

        titleView = (TextView) findViewById(R.id.title);
        searchText = (EditText) findViewById(R.id.searchtext);
        editButton = (ImageButton) findViewById(R.id.edit);
        editButton.setOnClickListener(new CheckToggleListener(this));
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));
        backButton.setOnLongClickListener(new HomeLongClickListener(this));
        nowPlayingButton=(ImageButton) findViewById(R.id.nowplaying);
        nowPlayingButton.setOnClickListener(new OpenPlaylistClickListener(this));
        searchButton = (ImageButton) findViewById(R.id.search);
        searchButton.setOnClickListener(new ActionClickListener(this));
        globalSearchButton = (ImageButton) findViewById(R.id.globalsearch);
        // globeOn is read from settings first, because updateGlobeButton writes its argument back
        // into globeOn while it sets the icon.
        globeOn = SqueezeCommander.getSettings().isGlobalSearch();
        updateGlobeButton(globeOn);
        globalSearchButton.setOnClickListener(new SearchPopupListener(this));
        playModeButton =(ImageButton) findViewById(R.id.playmode);
        playModeButton.setOnClickListener(new ActionPopupListener(this));

	// When orientationType returns 2, the controls get position 7 (4 + 3); otherwise they get 3.
	int rotation = Helper.orientationType(this);
	int position = rotation == 2 ? 4 : 0;

        this.defaultControls = (DefaultControls) findViewById(R.id.default_controls);
        this.defaultControls.setPosition(position + 3);
        defaultControls.refreshExpansion();

        header = findViewById(R.id.header);

        // Writes the stored mode back so that the play mode button shows its icon from the start.
        setPlayMode(SqueezeCommander.getPlayMode());

        SqueezeCommander.setListener(playerListener);

        // Non-null only when a previous instance returned a NavigationState from
        // onRetainNonConfigurationInstance.
        NavigationState states = (NavigationState) getLastNonConfigurationInstance();
        if (states == null) {
            handleIntent(getIntent());
        } else {
            // restore old state from configuration change (e.g. orientation)
            Log.d(TAG, "Found old states: " + states.stack.size());
            currentPlayer = states.node;
            history = states.stack;

            // The retained stack has the old current screen's state on top. Popping it and
            // re-creating it with deactivated set keeps it from being pushed again, and the null
            // direction means no animation runs.
            HistoryEntry backEntry = (HistoryEntry) history.pop();
            restoreHistoryEntry(null, backEntry);
            Log.d(TAG, "History stack now contains " + history.size() + " items");
        }
        Resources resources = getResources();
        wideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, resources.getDisplayMetrics());
        narrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
        mediumWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, resources.getDisplayMetrics());
        
		// Receives the touches that reach onTouchEvent.
		gestureDetector = new GestureDetector(this, new FlatMenuGestureListener(this));
        
        menuDots = (LinearLayout) findViewById(R.id.menu_dots);

	    menuDots.setOnClickListener(new FlatMenuButtonListener(this));
	    
	    menuDots.setOnLongClickListener(new FlatMenuLongClickListener(this));
	    
	    // Draws the dots for the screen just installed, or clears them when there is no screen.
	    updateDots();

	}

    /**
     * Stores the new toggle state and swaps the globe icon. When a GlobalSearchScreen is shown, it
     * also passes the state to that screen.
     */
    void updateGlobeButton(boolean newState) {
        this.globeOn = newState;
        globalSearchButton.setImageResource(globeOn ? R.drawable.globe_on : R.drawable.globe_off);
        if (screen instanceof GlobalSearchScreen) {
            ((GlobalSearchScreen)screen).setGlobalSearch(globeOn);
        }
    }

    /**
     * Shows and sets focus to the search field in the ActionBar
     * @param preventKeyboard should keyboard popup be prevented when the field already has text
     */
    protected final void showSearchField(boolean preventKeyboard) {
        titleView.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.GONE);
        Helper.fadeIn(searchText, R.anim.push_left_in);
        // With preventKeyboard set and text already in the field, the field appears without focus,
        // so the keyboard stays down. Otherwise the field takes focus and the keyboard is
        // requested implicitly.
        if (preventKeyboard && searchText.getText() != null && searchText.getText().length() > 0) {
            // don't show keyboard yet
        } else {
            searchText.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Updates the search bar according to the current menu instance
     */
    private void updateSearchBar() {
        // On a GlobalSearchScreen the search bar is left as it is. On any other screen the
        // keyboard is hidden, the search button follows whether the screen is searchable, and the
        // field slides out so the title shows again.
        if (!(screen instanceof GlobalSearchScreen)) {
        hideKeyboard(searchText);
        if (screen != null && screen instanceof SearchableMenuItem && screen.isSearchable()) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
        Helper.fadeTo(searchText, false, R.anim.push_left_out);
        titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closing the field clears the text and fires a send action, so the editor action listener set
     * in setScreen sees the empty query before the bar is reset.
     */
    private void toggleSearch() {
        if (searchText.isShown()) {
            searchText.setText(null);
            searchText.onEditorAction(EditorInfo.IME_ACTION_SEND);
            updateSearchBar();
        } else {
            showSearchField(false);
        }
    }

    /**
     * Sets scrolled on saved entries, so that createScreen calls markScrolled instead of restoring
     * the saved position when they come back, then applies the same rules to the current screen.
     * Entries of type 10 or 8 are never marked; others are marked when force is set or their type
     * is 12. With a rescanTarget, an entry is skipped when its label is non-null and differs, or
     * when the browsed player's id differs. For example, with force false and target p1, a type 12
     * entry labelled p2 stays unmarked.
     */
    protected final void markHistory(boolean force, String rescanTarget) {
        // Stack's own methods lock on the stack, so holding that lock keeps other stack calls out
        // during the iteration.
        synchronized(history) {
            for (HistoryEntry entry : (Stack<HistoryEntry>) history) {
                MenuItem2 item = entry.node;
                int type = item.getType();
                if (type == 10
                        || type == 8 )
                {
                    continue;
                }
                if (force || type == 12) {
                    if (item instanceof LabelSource) {
                        String label = ((LabelSource) item).getLabel();
                        if (rescanTarget != null && label != null && !rescanTarget.equals(label)) {
                            continue;
                        }
                    }
                    if (rescanTarget != null && currentPlayer != null && !rescanTarget.equals(currentPlayer.getPlayerId())) {
                        continue;
                    }
                    entry.scrolled = true;
                }
            }
        }
        refreshCurrentScreen(force, rescanTarget);
    }

    /**
     * Uses the same type and rescanTarget filter as markHistory, here for the shown screen. When
     * the screen passes, a MenuListFragment reloads its content in place. Any other screen is
     * rebuilt from its saved state marked scrolled; restoreHistoryEntry passes deactivated, so
     * nothing is pushed.
     */
    final void refreshCurrentScreen(boolean force, String rescanTarget) {
        if (screen != null) {
            MenuItem2 menuItem = screen.getMenuItem();
            if (menuItem != null) {
                int type = menuItem.getType();
                if (type == 10 || type == 8 ) {
                    return;
                }
                if (force || type == 12) {

                    if (menuItem instanceof LabelSource) {
                        String label = ((LabelSource)menuItem).getLabel();
                        if (rescanTarget != null && label != null && !rescanTarget.equals(label)) {
                            return;
                        }
                    }
                    if (rescanTarget != null && currentPlayer != null && !rescanTarget.equals(currentPlayer.getPlayerId())) {
                        return;
                    }
                    HistoryEntry historyEntry = screen.saveState();
                    historyEntry.scrolled = true;
                    if (screen instanceof MenuListFragment) {
                        screen.loadContent();
                    } else {
                        restoreHistoryEntry(null, historyEntry);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * While the shown screen is activated, history is popped without animation. If an activated
     * screen still remains once the history is empty, it is released and dropped. The item in the
     * extra is then activated and opened with no direction, which pushes the current screen if
     * there is one.
     */
    private void handleIntent(Intent intent) {
        while (!history.empty() && screen != null && screen.isActivated()) {
            popHistory(false);
        }
        if (screen != null && screen.isActivated()) {
            screen.release();
            screen.unload();
            screen = null;
        }

        MenuItem2 menuItem = null;
        // A null extra leaves the screen as the loop above left it.
        menuItem = (MenuItem2)intent.getSerializableExtra(ACTION_EXTRA);
        if (menuItem != null) {
            menuItem.activate();
            openActionWithHistory(false, null, menuItem);
        }
    }

    /**
     * Opens an item as a forward step: the current screen's state is pushed, and the forward
     * animation runs when animations are enabled.
     */
    protected final void openAction(MenuItem2 menuItem) {
        openActionWithHistory(false, true, menuItem);
    }

    /**
     * deactivated true skips pushing the current screen. For forward, null means no animation,
     * true the forward pair and false the backward pair.
     */
    protected final void openActionWithHistory(boolean deactivated, Boolean forward, MenuItem2 menuItem) {
        createScreen(deactivated, forward, menuItem, null);
    }

    /**
     * Re-creates a saved screen without pushing the current one; a null entry does nothing.
     */
    private void restoreHistoryEntry(Boolean forward, HistoryEntry entry) {
        if (entry != null) {
            createScreen(true, forward, entry.node, entry);
        }
    }

    /**
     * Dispatches on the item's type. Types 1, 3, 4, 5, 7, 8, 9, 10, 12 and 13 can build a new
     * ListMenu, and type 12 builds none when the player or menu node is missing. Types 2, 6 and 11
     * act directly and leave newScreen null. A saved entry then restores extra state and the
     * position or scrolled flag before navigation runs, and its position is selected after.
     */
    private void createScreen(boolean deactivated, Boolean forward, MenuItem2 menuItem, HistoryEntry entry) {
        if (menuItem==null) {
            return;
        }
        ListMenu newScreen = null;
        switch (menuItem.getType()) {
            case 1 :
                NativeMenuItem nativeItem = (NativeMenuItem) menuItem;
                newScreen = new MenuListScreen(this, handler, nativeItem);
                break;
            case 2 :
                ParameterizedMenuAction commandAction = (ParameterizedMenuAction) menuItem;
                // Each parameter goes out as its own request on the app's current player, which
                // may differ from the browsed one.
                for (int i = 0; i < commandAction.getParamCount(); i++) {
                    SqueezeCommander.getCurrentPlayer().send(new PlayerRequest(null, commandAction.getParam(i)));
                }
                // 0 refreshes the current screen, n > 0 marks the n-th last history entry for reload
                int refreshDepth = menuItem.getRefreshMode();
                // For example, with 3 entries and refreshDepth 1, index 2 (the top entry) is
                // marked; a depth greater than the stack size marks nothing.
                if (refreshDepth == 0) {
                    refreshCurrentScreen(true, null);
                } else if (refreshDepth > 0 && history.size() >= refreshDepth) {
                    ((HistoryEntry) history.get(history.size() - refreshDepth)).scrolled = true;
                }
                break;
            case 3 :
            case 4 :
            case 7 :
            case 9 :
            case 10 :
                newScreen = new MainMenuList(this, handler, menuItem);
                break;
            case 13 :
                SearchItem repeatAction = (SearchItem)menuItem;
                newScreen = new RepeatMenuAdapter(this, handler, repeatAction);
                break;
            case 12 :
                HomeItem homeAction = (HomeItem) menuItem;
                // A non-empty label is taken as a player id and looked up. Otherwise the browsed
                // player is used, defaulting to the app's current player, and menu id home or
                // settings updates settingsOpen.
                String menuId = homeAction.getMenuId();
                String playerId = homeAction.getLabel();
                de.lanvovik.android.squeezecommander.menu.PlayerModel selectedPlayer;
                if (playerId != null && playerId.length() > 0) {
                    selectedPlayer = SqueezeCommander.findPlayer(playerId);
                } else {
                    if (currentPlayer == null) {
                        currentPlayer = SqueezeCommander.getCurrentPlayer();
                    }
                    selectedPlayer = currentPlayer;
                    if ("home".equals(menuId)) {
                        settingsOpen = false;
                    } else if ("settings".equals(menuId)) {
                        settingsOpen = true;
                    }
                }

                // No screen is built when the player is not found or its menu has no node with
                // this id; navigation then only applies the subtitle.
                if (selectedPlayer != null && menuId != null) {
                    de.lanvovik.android.squeezecommander.menu.MenuNode topNode = selectedPlayer.getMenu().findById(menuId);
                    if (topNode != null) {
                        newScreen = new MenuListFragment(this, handler, (HomeItem)menuItem, topNode);
                    }
                }

                break;
            case 8 :
                ValueMenuAction valueMenuAction = (ValueMenuAction) menuItem;
                newScreen = new GlobalSearchScreen(this, valueMenuAction, handler, globeOn);
                break;
            case 5 :
                newScreen = new ItemMenu(this, handler, (ArgumentMenuAction) menuItem);
                break;
            case 6:
                KeyValueMenuAction downloadAction = (KeyValueMenuAction) menuItem;
                Log.d(TAG, "DownloadAction requested for params=" + Arrays.toString(downloadAction.getParams()));
                DownloadFetcher downloadFetcher = new DownloadFetcher(this);
                // The download parameter map is passed as the single argument to the fetcher.
                downloadFetcher.execute(new HashMap[]{downloadAction.getParamMap()});
                break;
            case 11:
                ValueItem valueAction = (ValueItem)menuItem;
                // Only index 0 does anything: it opens a time picker.
                switch (valueAction.getIndex()) {
                    case 0:
                        JsonItem timePickerConfig = (JsonItem) valueAction.getValue();

                        JsonItem input;
                        // initialText is treated as seconds and split into hours and minutes; for
                        // example, 27000 gives 7 h (27000 / 3600) and 30 min (1800 / 60). Without
                        // a config or input object, the picker starts at 0:00.
                        int timeOffset = 0;
                        if (timePickerConfig != null &&
                                ( input =timePickerConfig.getObject("input")) != null) {
                            timeOffset = input.getInt("initialText");
                        }

                        int hours = timeOffset / 3600;
                        int min = (timeOffset % 3600) / 60;

                        TimeSetListener timeSetListener = new TimeSetListener(this, timePickerConfig);
                        // The 12/24-hour display follows the system setting, read through the
                        // application instance.
                        TimePickerDialog timepicker = new TimePickerDialog(this, timeSetListener, hours, min, DateFormat.is24HourFormat(SqueezeCommander.getInstance()));
                        timepicker.show();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // A restored screen resumes at its saved position unless the entry was marked scrolled; in
        // that case it is only flagged through markScrolled.
        if (newScreen != null && entry != null) {
            newScreen.setExtraState(entry.extraState);
            if (!entry.scrolled) {
                newScreen.onLoadProgress(entry.position);
            } else {
                newScreen.markScrolled();
            }
        }
        // The subtitle also serves as the next-window directive that handleNavigation checks.
        handleNavigation(deactivated, forward, newScreen, menuItem.getSubtitle());
        // The saved position is selected only after navigation has installed the screen.
        if (newScreen != null && entry != null) {
            newScreen.selectPosition(entry.position);
        }
    }

    /**
     * Stores the mode, then picks the icon from the mode read back. Modes 0 to 3 map to the play,
     * add, play-next and info icons; any other value keeps the current icon. The shown screen is
     * told its data changed.
     */
    void setPlayMode(int playMode) {
        SqueezeCommander.setPlayMode(playMode);
        switch (SqueezeCommander.getPlayMode()) {
            case 0:
                    playModeButton.setImageResource(R.drawable.actionbar_play);
                    break;
            case 1:
                    playModeButton.setImageResource(R.drawable.actionbar_add) ;
                    break;
            case 2:
                    playModeButton.setImageResource(R.drawable.actionbar_playnext);
                    break;
            case 3:
                    playModeButton.setImageResource(R.drawable.actionbar_info);
                    break;
            default:
                    break;
        }

        if (screen != null) {
            screen.notifyDataChanged();
        }
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Pops each entry without animation. Each pop re-creates that screen, so the bottom-most saved
     * screen ends up shown.
     */
    public final void clearHistory() {
        while (!history.empty()) {
            popHistory(false);
        }
    }

    private void popHistory(boolean forward) {
        // forward true maps to the backward animation (false), and false maps to no animation
        // (null).
        restoreHistoryEntry(forward ? false : null , (HistoryEntry) history.pop());
    }

    /**
     * Pops history unless the shown screen is activated while the top entry's item is not. In that
     * case, or when history is empty, now playing opens instead.
     */
    public final void goBack() {
        if (!history.isEmpty() && (!screen.isActivated() || canPopHistory())) {
            popHistory(true);
        } else {
            Helper.openNowPlaying(this, -1, false);
        }
    }

    private boolean canPopHistory() {
        // The ternary binds last: true only when history is non-empty, the shown screen is
        // activated, and the top entry's item is activated too.
        return !history.isEmpty() && screen.isActivated() ? ((HistoryEntry)history.peek()).node.isActivated() : false;
    }

    /**
     * From an activated screen this opens now playing; otherwise the history is unwound to its
     * first screen.
     */
    protected final void goHome() {
        if (screen.isActivated()) {
            Helper.openNowPlaying(this, -1, false);
        } else {
            clearHistory();
        }
    }

    /**
     * Installs a screen. The keyboard is hidden and the old screen's search listeners are removed.
     * The old screen is released and unloaded unless it is the same object. The new view is added
     * to the flipper, then the back and edit buttons, play mode, controls, title, search bar,
     * global search toggle, edit state and dots are set for it.
     */
    private void setScreen(ListMenu nextScreen, Boolean forward) {
        View view = getCurrentFocus();
        if (view != null) {
            hideKeyboard(view);
        }

        ListMenu oldScreen = screen;

        if (oldScreen != null) {
            oldScreen.release();
            if (oldScreen instanceof SearchableMenuItem) {
                searchText.removeTextChangedListener((SearchableMenuItem) oldScreen);
                searchText.setOnEditorActionListener(null);
            }
            if (oldScreen != nextScreen) {
                oldScreen.unload();
            }
        }

        // Removes the oldest child, so the flipper keeps at most the outgoing view next to the
        // incoming one.
        if (viewFlipper.getChildCount() > 1) {
            viewFlipper.removeViewAt(0);
        }

        this.screen = nextScreen;

        View nextScreenView = nextScreen.getView();


        nextScreen.setActionListener(screenListener);

        // With no direction, or with animations turned off, all children are removed so the new
        // view appears at once.
        if (forward != null && SqueezeCommander.getSettings().isUseAnimations()) {
            if (forward) {
                viewFlipper.setInAnimation(this, R.anim.push_right_in_menu);
                viewFlipper.setOutAnimation(this, R.anim.push_left_out_menu);
            } else {
                viewFlipper.setInAnimation(this, R.anim.push_left_in_menu);
                viewFlipper.setOutAnimation(this, R.anim.push_right_out_menu);
            }
        } else {
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.removeAllViews();
            viewFlipper.clearDisappearingChildren();
        }

        viewFlipper.addView(nextScreenView);

        // Moves the display to the child just added.
        viewFlipper.showNext();

        // The back button replaces the edit button whenever there is history or the screen is
        // activated. It gets the default label when an activated screen cannot pop history, and
        // otherwise the top entry's backLabel. peek is reached only with a non-empty history,
        // because a non-activated screen gets here only through history.
        if (!history.isEmpty() || nextScreen.isActivated()) {
            backButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            if (nextScreen.isActivated() && !canPopHistory()) {
                setBackLabel(null);
                } else {
                    HistoryEntry entry = (HistoryEntry) history.peek();
                    setBackLabel(entry.backLabel);
            }
        } else {
            backButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }

        // Only top-level screens show the play mode button.
        if (nextScreen.isTopLevel()) playModeButton.setVisibility(View.VISIBLE);
            else playModeButton.setVisibility(View.GONE);

        // An ItemMenu fills the screen, so the controls and header are hidden.
        if (nextScreen instanceof ItemMenu) {
            defaultControls.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        } else {
            defaultControls.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
        }

        // The item name becomes the title only when the item needs a refresh; otherwise the title
        // is cleared.
        if (nextScreen.menuItem != null && nextScreen.menuItem.needsRefresh()) {
            setTitle(nextScreen.getItemName());
        } else {
            setTitle((String)null);
        }

        // A searchable screen receives text changes and editor actions from the shared field. The
        // field opens when search is enabled or text is present, and with text present the
        // keyboard is held back.
        if (nextScreen instanceof SearchableMenuItem && nextScreen.isSearchable()) {
            searchText.setHint(((SearchableMenuItem)nextScreen).getSearchHint());
            searchText.setText(((SearchableMenuItem) nextScreen).getSearchText());
            searchText.addTextChangedListener((SearchableMenuItem)nextScreen);
            searchText.setOnEditorActionListener(new FlatMenuEditorListener(this, nextScreen));
            String searchText = ((SearchableMenuItem) nextScreen).getSearchText();
            if (((SearchableMenuItem) nextScreen).isSearchEnabled() || (searchText != null && searchText.length() > 0)) {
                showSearchField(true);
            } else {
                updateSearchBar();
            }
        } else {
            updateSearchBar();
        }

        // Searchable screens other than global search end with a visible search button, even when
        // showSearchField or updateSearchBar hid it just before.
        if (nextScreen.isSearchable() && !(nextScreen instanceof GlobalSearchScreen)) {
            searchButton.setVisibility(View.VISIBLE);
        }

        ServerModel server = SqueezeCommander.getCurrentServer();

        // The global search toggle appears only on the global search screen while the current
        // server offers global search and is not mySqueezebox. In every other case global search is
        // forced off on that screen.
        if (nextScreen instanceof GlobalSearchScreen
                && server != null
                && server.isGlobalSearchAvailable()) {
            if (server.isMySqueezeboxServer()) {
                globalSearchButton.setVisibility(View.GONE);
                if (nextScreen instanceof GlobalSearchScreen) {
                    ((GlobalSearchScreen)nextScreen).setGlobalSearch(true);
                }
            } else {
                globalSearchButton.setVisibility(View.VISIBLE);
            }

        } else {
            globalSearchButton.setVisibility(View.GONE);
            if (nextScreen instanceof GlobalSearchScreen) {
                ((GlobalSearchScreen)nextScreen).setGlobalSearch(false);
            }
        }

        // The edit button background mirrors a MenuListFragment's edit mode; other screens keep
        // the last background set.
        if (nextScreen instanceof MenuListFragment) {
            if (((MenuListFragment)nextScreen).isEditMode()) {
                editButton.setBackgroundResource(R.drawable.actionbar_btn_checked);
            } else {
                editButton.setBackgroundResource(R.drawable.actionbar_btn);
            }
        }

        // Dots depend on the new screen and the history, so they are redrawn after every screen
        // change.
        updateDots();
	}

    void hideKeyboard(View view) {
        // Uses the view's window token, so any view in this window can be passed.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A non-empty nextWindow is a directive carried out instead of showing nextScreen. home and
     * parent variants step back one to three levels, the refresh variants force-refresh the
     * resulting screen, nowPlaying and playlist pass 1 and 2 to openNowPlaying, and any other
     * value unwinds to a screen with that title. nextScreen is installed only for a null or empty
     * directive, after the current state is pushed unless deactivated is set.
     */
    private void handleNavigation(boolean deactivated, Boolean forward, ListMenu nextScreen, String nextWindow) {
        if ("home".equals(nextWindow)) {
            goHome();
        } else if ("parent".equals(nextWindow)) {
            goBack();
            this.refreshCurrentScreen(true, null);
        } else if ("parentNoRefresh".equals(nextWindow)) {
            goBack();
        } else if ("grandparent".equals(nextWindow)) {
            goBack();
            goBack();
            this.refreshCurrentScreen(true, null);
        } else if ("grandgrandparent".equals(nextWindow)) {
            goBack();
            goBack();
            goBack();
            this.refreshCurrentScreen(true, null);
        } else if ("refresh".equals(nextWindow)) {
            this.refreshCurrentScreen(true, null);
        } else if ("refreshOrigin".equals(nextWindow)) {
            goBack();
            this.refreshCurrentScreen(true, null);
        } else if ("nowPlaying".equals(nextWindow)) {
            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXX Jump to NowPlaying requested! XXXXXXXXXXXXXXXXXXXX");
            Helper.openNowPlaying(this, 1, false);
        } else if ("playlist".equals(nextWindow)) {
            Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXX Jump to Playlist requested! XXXXXXXXXXXXXXXXXXXX");
            Helper.openNowPlaying(this, 2, false);
        } else if (nextWindow != null && nextWindow.length() > 0) {
            Log.w(TAG, "XXXXXXXXXXXXXXXXXXXXXX Custom nextWindow: " + nextWindow + " XXXXXXXXXXXXXXXXXXXX");
            // Goes back until a screen with the requested window id is shown, the history runs
            // out, or goBack opens now playing instead of popping.
            while (!history.isEmpty() && !nextWindow.equals(screen.getTitle())) {
                int depth = history.size();
                goBack();
                if (history.size() == depth) {
                    break;
                }
            }
        }
        if (nextScreen != null && (nextWindow == null || nextWindow.length() == 0)) {
            if (screen != null && !deactivated) {
                HistoryEntry historyEntry = screen.saveState();
                history.push(historyEntry);
            }
            setScreen(nextScreen, forward);
        }
    }

    /**
     * Null or empty labels fall back to the BACK string resource.
     */
    private void setBackLabel(String label) {
        if (label != null && label.length() > 0) {
            backButton.setText(label);
        } else {
            backButton.setText(R.string.BACK);
        }
    }
        

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        super.onStop();
    }

    @Override
    protected void onResume() {
        // Registers as the foreground activity and lets the player listener build a first screen
        // when none exists. It then binds the service (the result arrives in onServiceConnected),
        // resets the registry and refreshes the controls.
        Log.d(TAG, "onResume, curScreen=" + screen + ",  oldP=" + currentPlayer + ", newP=" + SqueezeCommander.getCurrentPlayer());
        SqueezeCommander.setActivity(this);

        super.onResume();

        if (screen == null) {
            playerListener.onPlayerChanged(SqueezeCommander.getCurrentPlayer());
        }

        // Each resume binds anew; onPause unbinds each time.
        boolean res = bindService(new Intent(this, SqueezeService.class), this, Context.BIND_AUTO_CREATE);
        
        Log.d(TAG, "initService() bound with " + res);
        
		SqueezeCommander.resetRegistry();

        defaultControls.refresh();
        // reload menu if necessary
        if (currentPlayer != null && !currentPlayer.hasMenuItems()) {
            View loadingNotice = findViewById(R.id.loading_notice);
            if (loadingNotice != null) {
                loadingNotice.setVisibility(View.VISIBLE);
            }
            currentPlayer.loadMenu();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the player listener first, so the teardown below does not trigger player
        // callbacks into this instance.
        Log.d(TAG, "onDestroy, iCC=" + configChanging);        
        SqueezeCommander.setListener((SelectionListener)null);

        instance = null;
        currentPlayer = null;

        super.onDestroy();
        
        // The retained NavigationState holds a clone of history, so unwinding it here does not
        // empty the state handed to the next instance.
        clearHistory();
        if (screen != null) {
        	screen.unload();
        }
    }

    @Override
    protected void onPause() {
        // Clearing the activity first means SqueezeCommander no longer refers to this one while it
        // is paused.
        SqueezeCommander.setActivity((Activity) null);

        super.onPause();

        // If the service is connected, refreshes stop reaching this activity and the service's
        // default keep-alive is restored before unbinding.
        if (service != null) {
            service.removePlayerListener(this);
            service.keepAliveDefault();
        }

        unbindService(this);
        
        Log.d(TAG, "releaseService() unbound.");
    }
       
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views go to the gesture detector, and its result is
		// returned as this handler's result.
		return gestureDetector.onTouchEvent(event);
	}

 /**
  * With ungrouped controls, only the current player gets the delta. For players whose version is
  * not 2, the local volume is also updated and clamped to 0..100; for example, 97 + 5 gives 100.
  * Otherwise the sync group is raised, or lowered by the positive amount. The controls are
  * refreshed in both cases.
  */
 private void adjustVolume(int change) {

        if (SqueezeCommander.getSettings().isDontGroupControls()) {
            de.lanvovik.android.squeezecommander.menu.PlayerModel player = SqueezeCommander.getCurrentPlayer();
            if (player != null) {
                player.sendVolumeDelta(change);
                if (player.getVersion() != 2) {
                    player.setVolume(Math.max(0, Math.min(100, player.getVolume() + change)));
                }
            }
        } else {
            de.lanvovik.android.squeezecommander.menu.SyncGroup playergroup = SqueezeCommander.getCurrentPlayerEntry();
            if (playergroup != null) {
                if (change > 0) {
                    playergroup.increaseVolume(change);
                } else {
                    playergroup.decreaseVolume(-change);
                }
            }
        }
        defaultControls.refresh();
	}

	@Override
	public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        goBack();
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the volume, back and search keys; every other key goes to the superclass.
        boolean stopEventProcessing = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
                // Only the first press acts: it shows an overlay and steps the volume by 5, and
                // held-key repeats are ignored.
                if (event.getRepeatCount() == 0) {
                    Bitmap bg;
                    bg=BitmapFactory.decodeResource(getResources(),R.drawable.vol_up_overlay);
                    OverlayPopup.showBitmapInActivity(this, bg);
                    adjustVolume(5);
                }
                break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getRepeatCount() == 0) {
                    Bitmap bg;
                    bg=BitmapFactory.decodeResource(getResources(),R.drawable.vol_down_overlay);
                    OverlayPopup.showBitmapInActivity(this, bg);
                    adjustVolume(-5);
                }
                break;

        case KeyEvent.KEYCODE_BACK:

                // The first press closes an open search field on a searchable screen other than
                // global search, or else goes back. A held back key goes home on each repeat.
                if (event.getRepeatCount() == 0) {
                    if (!(screen instanceof GlobalSearchScreen) && (screen instanceof SearchableMenuItem && screen.isSearchable() && searchText.isShown())) {
                        toggleSearch();
                    } else {
                        goBack();
                }
            } else {
                    goHome();
                }
                break;

        case KeyEvent.KEYCODE_SEARCH:
                if (event.getRepeatCount() == 0) {
                    // From the home fragment a ValueMenuAction is opened forward. On the global
                    // search screen it goes back, and on other searchable screens it toggles the
                    // search field.
                    if (screen instanceof MenuListFragment && "home".equals(screen.getTitle())) {
                        openAction(new ValueMenuAction());
                    } else if (screen instanceof GlobalSearchScreen) {
                        goBack();
                    } else if (screen instanceof SearchableMenuItem && screen.isSearchable()) {
            toggleSearch();
                    }
                }
                break;

        default:
            stopEventProcessing = super.onKeyDown(keyCode, event);
        }

        return stopEventProcessing;
        }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean stopEventProcessing = true;

        // Key-ups of the keys handled in onKeyDown are consumed here and not passed to the
        // superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SEARCH:
            break;

        default:
            stopEventProcessing = super.onKeyUp(keyCode, event);
        }

        return stopEventProcessing;
    }

        @Override
        public final void refresh() {
            defaultControls.refresh();
        }

        /*====== dialog stuff ========*/


    public static void finishFlatMenu() {
        // Finishes the latest instance if one exists.
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // DialogFactory supplies dialogs by id; ids for which it returns null get the default
        // handling.
        Dialog dialog = DialogFactory.createDialog(id);
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The credentials fields are filled each time a dialog is about to be shown.
        super.onPrepareDialog(id, dialog);
        DialogFactory.fillCredentialsDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.flatmenu_menu, menu);
        return true;
    }
    

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (screen.isActivated()) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        if (!(screen instanceof GlobalSearchScreen)
                && !(screen instanceof MenuListFragment)
                && !(screen instanceof ItemMenu)
                && !(screen.menuItem instanceof NativeMenuItem && ((NativeMenuItem)screen.menuItem).isPlainBrowse())) {
            menu.getItem(2).setVisible(true);
        } else {
            menu.getItem(2).setVisible(false);
        }
        if (SqueezeCommander.getSettings().isTraceEnabled()) {
            menu.getItem(menu.size()-1).setVisible(true);
        } else {
            menu.getItem(menu.size()-1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, SqueezePreferences.class));
                return true;
            case R.id.menu_homenode:
                goHome();
                return true;
            case R.id.menu_nowplaying:
                Helper.openNowPlaying(this, 1, false);
                return true;
            // Reload forces a refresh with no rescan target, so only items of type 10 or 8 are
            // left unrefreshed.
            case R.id.menu_reload:
                refreshCurrentScreen(true, null);
                return true;
            case R.id.menu_trace:
                SqueezeCommander.toggleTrace();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows one dot for each screen in the run, counted from the current screen back through
     * history, that shares the current screen's activated state; the last dot is lit. For example,
     * with history [A, B, C] where B, C and the current screen are activated, this gives 3 dots.
     * Views are rebuilt only when the count changes, and no screen gives 0 dots.
     */
    private void updateDots() {
        if (menuDots != null) {
            // get number of consecutive last nodes with same activated state
            int dotCount = 0;
            if (screen != null) {
                dotCount = 1;
                boolean leafsActivated = screen.isActivated();

                for (int i=history.size()-1;i>=0;i--) {
                    HistoryEntry historyEntry = (HistoryEntry)history.get(i);
                    if (leafsActivated == historyEntry.node.isActivated()) {
                        dotCount++;
                    } else {
                        break;
                    }
                }
            }

            // rebuild necessary
            boolean sizeChanged = false;
            if (menuDots.getChildCount() != dotCount) {
                menuDots.removeAllViews();
                sizeChanged = true;
            }

            // add dots
            for (int i=0;i<dotCount;i++) {
                ImageView dot;
                if (sizeChanged) {
                    dot = new ImageView(this);
                    dot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dot.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    menuDots.addView(dot);
                } else {
                    dot = (ImageView)menuDots.getChildAt(i);
                }

                if (i == dotCount-1) {
                    dot.setImageResource(R.drawable.spanning_dot_on);
                } else {
                    dot.setImageResource(R.drawable.spanning_dot_off);
                }
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        Stack states = (Stack)history.clone();
        if (screen != null) {
            states.push(screen.saveState());
        }

        // remember screen in stack
        return new NavigationState(states, currentPlayer);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(TAG, "onServiceConnected()");
        
        service = ((ServiceBinder) binder).getService();
        
        service.addPlayerListener(this);    
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected()");
        service = null;
    }

}
