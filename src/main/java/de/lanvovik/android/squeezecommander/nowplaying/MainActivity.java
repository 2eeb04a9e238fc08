/*
 * Runs the main remote-control screen, which holds three swipeable screens (players, now playing,
 * playlist) in a SpanningLayout. onResume binds to SqueezeService, and onServiceConnected
 * registers this activity for player, connection, sync and auth events; onPause removes those
 * listeners and unbinds. Service callbacks can arrive on other threads, so each one posts a
 * runnable to the UI thread. A Timer ticks once a second to advance the playback position between
 * status updates. A pending screen is handed over through settings: onCreate, onNewIntent and
 * onRetainNonConfigurationInstance set it, and onResume applies it and resets it to -1.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.Activity;
import de.lanvovik.android.squeezecommander.LicenseCheckActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;

import de.lanvovik.android.commons.widgets.SpanningLayout;
import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.browse.SelectionAdapter;
import de.lanvovik.android.squeezecommander.callbacks.BitmapLoadListener;
import de.lanvovik.android.squeezecommander.callbacks.LoadStateListener;
import de.lanvovik.android.squeezecommander.callbacks.AuthRequiredListener;
import de.lanvovik.android.squeezecommander.callbacks.RefreshListener;
import de.lanvovik.android.squeezecommander.loader.TrackColumns;
import de.lanvovik.android.squeezecommander.loader.PagedCursorLoader;
import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;
import de.lanvovik.android.squeezecommander.mainmenu.KeyValueMenuAction;
import de.lanvovik.android.squeezecommander.mainmenu.MenuAdapterBase;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.PlaylistAdapter;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;
import de.lanvovik.android.squeezecommander.service.ServiceBinder;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.android.squeezecommander.settings.SqueezePreferences;
import de.lanvovik.android.squeezecommander.util.DialogFactory;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;
import de.lanvovik.android.squeezecommander.util.PlayerUtil;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.android.squeezecommander.views.DefaultControls;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.squeezer.Song;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;

/**
 * Implements the service connection and all listener interfaces itself, so the one instance can be
 * registered with the service in onServiceConnected and removed from it in onPause.
 */
public class MainActivity extends LicenseCheckActivity implements ServiceConnection, BitmapLoadListener,
        LoadStateListener, AuthRequiredListener, RefreshListener {
    /**
     * Static and assigned in each onCreate from SqueezeCommander.getSettings(); besides
     * preferences, it carries the pending selected tab and the snap-or-scroll flag between
     * onCreate, onNewIntent and onResume.
     */
    static AppSettings settings;

    /**
     * Assigned this instance in onCreate.
     */
    static Activity currentActivity;

    TextView artistView;
    TextView albumView;
    RatingBar ratingBar;
    private ImageButton browseStartButton;

    private ImageButton checkAllPlaylistButton;
    private ImageButton uncheckAllPlaylistButton;
    private ImageButton savePlaylistButton;
    private ImageButton deletePlaylistButton;

    private ImageButton checkAllPlayersButton;
    private ImageButton uncheckAllPlayersButton;

    private ImageButton syncButton;
    private ImageButton unsyncButton;
    private ImageButton musicSourceButton;

    SpanningLayout spanningLayout;
    private LinearLayout spanningDots;
    TouchListView playlistView;
    private TouchListView playersView;
    private View playersScreen;
    private View nowPlayingScreen;
    View playlistScreen;
    /**
     * Created in onResume when null and cancelled and nulled in onPause; a cancelled
     * java.util.Timer cannot schedule new tasks, so each resume needs a fresh one.
     */
    private Timer refreshTimer;
    SelectionAdapter playlistAdapter;
    /**
     * Loader behind playlistMenu; it is handed on through RetainedState so a configuration change
     * does not start the playlist load again.
     */
    PagedCursorLoader playlistRequest;
    protected DefaultControls controls;
    NowPlayingController playersAdapter;
    private MenuAdapterBase playlistMenu;
    /**
     * elapsedRealtime of the back press that last showed the quit hint; onKeyDown compares the
     * next press against it.
     */
    private long lastBackPressTime;
    private WifiManager wifiManager;
    ImageView coverImage;

    /**
     * Null until a status update sets it; showCurrentTrackMenu and showTrackMenu check for null
     * before reading it.
     */
    Song currentSong;
    private View songHeader;
    ImageButton shuffleButton;
    ImageButton repeatButton;
    TextView trackCountView;
    SeekBar seekBar;
    ImageButton moreButton;
    View additionalControls;
    private View playlistEditButtons;
    private View playersEditButtons;
    ImageButton editButton;
    TextView timeView;
    TextView durationView;
    TextView songView;

    // Information about what is currently playing.
    String title = "";
    String artist = "";
    String album = "";

    // Progress values in seconds.
    int seekOffset = 0;
    int currentTime = 0;
    /**
     * Identifier of the last cover image passed to the UI; onBitmapLoaded ignores a load whose
     * identifier matches it.
     */
    private String coverUrl = null;
    boolean firstRun = true;

    /**
     * While true, updateProgress leaves currentTime and the views alone, so the timer does not
     * overwrite a position the user is dragging.
     */
    boolean seekInProgress = false;

    /**
     * Both values are only carried across configuration changes through RetainedState in this
     * file; -1 is the starting position.
     */
    int savedPosition = -1;
    long savedTime = 0;


    boolean autoScroll = true;
    /**
     * At most one edit mode is normally active; either one disables swiping and hides the default
     * controls, and openMusicLibrary refuses to open while either is set.
     */
    boolean playlistEditMode = false;
    boolean playersEditMode = false;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; onPause checks it before
     * removing listeners.
     */
    private SqueezeService squeezeService = null;

    /**
     * Does nothing when no player is current; the same guard is used by seekTo, repeatOn and
     * shuffleOn.
     */
    static void sendVolume(int value) {
        PlayerModel player = SqueezeCommander.getCurrentPlayer();
        if (player != null) {
            player.sendVolumeSet(value);
        }
    }

    static void updatePlayer(MainActivity activity, PlayerModel player) {
        // Whether a current player exists is read here, on the calling thread, so
        // SetPlaylistRunnable gets the state from the time of the call, not from when the UI
        // thread runs it.
        boolean noCurrentPlayer = SqueezeCommander.getCurrentPlayer() == null;
        activity.runOnUiThread(new SetPlaylistRunnable(activity, player, noCurrentPlayer));
    }

    /**
     * Shows server info only when the server is connected, enabled and has sent its status;
     * otherwise it tries to connect, unless findLocalServer reports another entry for the same
     * server.
     */
    static void selectServer(MainActivity activity, ServerModel server) {
        if (server.isConnected() && server.isEnabled() && server.isStatusReceived()) {
            Helper.showServerInfo(activity, server);
        } else {
            // Do not connect a second entry for a server that is already known.
            ServerModel duplicate = server.findLocalServer();
            if (duplicate != null) {
                Toast.makeText(activity, Strings
                        .getFormattedString(R.string.SERVER_DUPLICATE_SKIP_CONNECT, duplicate.getDisplayName()),
                        Toast.LENGTH_LONG).show();
            } else {
                // Connecting is enabled before connect(true), the mirror of appDisconnect, which
                // clears this flag before disconnecting.
                server.setConnectEnabled(true);
                server.connect(true);
            }
        }
    }

    static void seekTo(int value) {
        PlayerModel player = SqueezeCommander.getCurrentPlayer();
        if (player != null) {
            player.sendSeekTo(value);
        }
    }

    /** Repeat mode of the current player: 0 off, 1 one, 2 all. */
    static void repeatOn(int mode) {
        PlayerModel player = SqueezeCommander.getCurrentPlayer();
        if (player != null) {
            player.sendRepeat(mode);
        }
    }

    /** Shuffle mode of the current player: 0 off, 1 songs, 2 albums. */
    static void shuffleOn(int mode) {
        PlayerModel player = SqueezeCommander.getCurrentPlayer();
        if (player != null) {
            player.sendShuffle(mode);
        }
    }

    /** Disconnects from the current server, as the server popup's disconnect does. */
    void appDisconnect() {
        ServerModel server = SqueezeCommander.getCurrentServer();
        if (server != null) {
            server.setConnectEnabled(false);
            server.disconnect();
        }
    }

    /**
     * Does nothing until a status update has set currentSong.
     */
    static void showCurrentTrackMenu(MainActivity activity) {
        if (activity.currentSong != null) {
            // The playlist index goes in as showTrackMenu's first argument and the song id as its
            // third.
            activity.showTrackMenu(activity.currentSong.getPlaylistIndex(),
                    activity.currentSong.getTitle(), activity.currentSong.getId());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("MainActivity", "onServiceConnected()");
        // The cast relies on SqueezeService returning a ServiceBinder from onBind.
        squeezeService = ((ServiceBinder) service).getService();
        // These four registrations are undone one for one in onPause.
        squeezeService.addPlayerListener(this);
        squeezeService.addConnectionListener(this);
        squeezeService.addSyncListener(this);
        squeezeService.addAuthListener(this);
        squeezeService.updateNotification();

        // Posts a full refresh at once, so the views show the service's state without waiting for
        // the next event.
        onLoadEnd();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the service connection is lost unexpectedly, not on
        // unbindService; clearing the field keeps onPause from touching a dead service.
        squeezeService = null;
        Log.d("MainActivity", "onServiceDisconnected()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SqueezeCommander.setActivity(this);
        long start = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        startLicenseCheck();

        currentActivity = this;
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        long mid = System.currentTimeMillis();
        setContentView(R.layout.main_activity);

        settings = SqueezeCommander.getSettings();
        long end = System.currentTimeMillis();

        // Create screens
        playersScreen = findViewById(R.id.screen_players);
        nowPlayingScreen = findViewById(R.id.screen_nowplaying);
        playlistScreen = findViewById(R.id.screen_playlist);


        editButton = (ImageButton) findViewById(R.id.edit);
        browseStartButton = (ImageButton) findViewById(R.id.browsestart);
        controls = (DefaultControls) findViewById(R.id.default_controls);
        songHeader = findViewById(R.id.songheader_info);
        songView = (TextView) songHeader.findViewById(R.id.song);
        artistView = (TextView) songHeader.findViewById(R.id.artist);
        albumView = (TextView) songHeader.findViewById(R.id.album);

        // TextViews only run marquee scrolling while selected, so selecting them lets long titles
        // scroll when the layout asks for marquee.
        artistView.setSelected(true);
        albumView.setSelected(true);
        songView.setSelected(true);

        additionalControls = nowPlayingScreen.findViewById(R.id.nowplaying_additional_controls);
        ratingBar = (RatingBar) additionalControls.findViewById(R.id.rating);
        trackCountView = (TextView) additionalControls.findViewById(R.id.numtracks);
        seekBar = (SeekBar) additionalControls.findViewById(R.id.seek);
        timeView = (TextView) additionalControls.findViewById(R.id.time);
        durationView = (TextView) additionalControls.findViewById(R.id.duration);
        shuffleButton = (ImageButton) additionalControls.findViewById(R.id.shuffle);
        repeatButton = (ImageButton) additionalControls.findViewById(R.id.repeat);

        playersView = (TouchListView) playersScreen.findViewById(android.R.id.list);
        playersAdapter = new NowPlayingController(this);
        playersView.setAdapter(playersAdapter);
        playersView.setDivider(null);
        playersView.setDividerHeight(0);
        playersEditButtons = playersScreen.findViewById(R.id.edit_buttons);
        uncheckAllPlayersButton = (ImageButton) playersScreen.findViewById(R.id.uncheckall);
        checkAllPlayersButton = (ImageButton) playersScreen.findViewById(R.id.checkall);
        syncButton = (ImageButton) playersScreen.findViewById(R.id.sync);
        unsyncButton = (ImageButton) playersScreen.findViewById(R.id.unsync);
        musicSourceButton = (ImageButton) playersScreen.findViewById(R.id.musicsource);

        moreButton = (ImageButton) findViewById(R.id.more);
        coverImage = (ImageView) nowPlayingScreen.findViewById(R.id.mainview_coverimage);

        playlistView = (TouchListView) playlistScreen.findViewById(android.R.id.list);

        // Restores state from RetainedState, which onRetainNonConfigurationInstance returns on a
        // configuration change. It comes before the playlist, which keeps the retained menu.
        RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
        if (retainedState != null) {
            // Storing the retained screen in settings makes onResume snap back to it, the same way
            // a pending tab from onNewIntent is applied.
            settings.setSelectedTab(retainedState.screen);
            savedTime = retainedState.savedTime;
            savedPosition = retainedState.savedPosition;
            playlistMenu = retainedState.playlistMenu;
            playlistRequest = retainedState.playlistRequest;
        }

        LoadingNoticeListener listener = new LoadingNoticeListener(this);
        // Without a retained menu a new loader and adapter are built; a retained menu only gets a
        // new LoadingNoticeListener, because its old listener belongs to the destroyed activity.
        if (playlistMenu == null) {
            // The loader is bound to whichever player is current at this moment; a retained loader
            // keeps the player it was built with.
            playlistRequest = new PagedCursorLoader(
                    new Handler(),
                    3,
                    SqueezeCommander.getCurrentPlayer(),
                    new String[]{"status"},
                    new String[]{"tags:adyNJKjl"},
                    "playlist_loop",
                    "playlist_tracks",
                    TrackColumns.columns, null, null);
            playlistRequest.disableCache();
            playlistMenu = new PlaylistAdapter(new Handler(), playlistRequest, listener);

        } else {
            playlistMenu.setListener(listener);
        }

        // The SelectionAdapter is always rebuilt because it holds this activity, even when the
        // menu under it was retained.
        playlistAdapter = new SelectionAdapter(this, new Handler(), playlistMenu);
        playlistView.setAdapter(playlistAdapter);

        playlistEditButtons = playlistScreen.findViewById(R.id.edit_buttons);
        uncheckAllPlaylistButton = (ImageButton) playlistScreen.findViewById(R.id.uncheckall);
        checkAllPlaylistButton = (ImageButton) playlistScreen.findViewById(R.id.checkall);
        savePlaylistButton = (ImageButton) playlistScreen.findViewById(R.id.save);
        deletePlaylistButton = (ImageButton) playlistScreen.findViewById(R.id.delete);


        spanningDots = (LinearLayout) findViewById(R.id.spanning_dots);
        spanningLayout = (SpanningLayout) findViewById(R.id.spanning);
        spanningLayout.setDots(spanningDots);

        SeekTouchListener progressSeekListener = new SeekTouchListener(this);
        spanningLayout.setControlsModeListener(new ControlsModeListener(this));
        controls.setVolumeListener(progressSeekListener);
        coverImage.setOnClickListener(new ToggleTrayClickListener(this));
        // Set list listeners
        playersView.setOnItemClickListener(new ItemClickListener(this));
        playersView.setOnItemLongClickListener(new ItemLongClickListener(this));
        playlistView.setOnItemClickListener(new PlaylistItemClickListener(this));
        playlistView.setOnItemLongClickListener(new PlaylistItemLongClickListener(this));
        playlistView.setDragListener(new PlaylistDragListener(this));
        playlistView.setDropListener(new PlaylistDropListener(this));
        playersView.setDragListener(new PlayersDragListener(this));
        playersView.setDropListener(new PlayersDropListener(this));

        TitleToggleClickListener activityClickListener = new TitleToggleClickListener(this);
        DisconnectLongClickListener activityLongClickListener = new DisconnectLongClickListener(this);

        // Set touch listeners for title/album/artist info
        songHeader.setOnClickListener(activityClickListener);
        albumView.setOnClickListener(activityClickListener);
        artistView.setOnClickListener(activityClickListener);
        songView.setOnClickListener(activityClickListener);
        songHeader.setOnLongClickListener(activityLongClickListener);
        albumView.setOnLongClickListener(activityLongClickListener);
        artistView.setOnLongClickListener(activityLongClickListener);
        songView.setOnLongClickListener(activityLongClickListener);
        coverImage.setOnLongClickListener(activityLongClickListener);
        moreButton.setOnClickListener(new TrackMenuClickListener(this));

        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        editButton.setOnClickListener(new EditModeClickListener(this));

        checkAllPlayersButton.setOnClickListener(new SelectAllClickListener(this));
        uncheckAllPlayersButton.setOnClickListener(new DeselectAllClickListener(this));
        syncButton.setOnClickListener(new SyncMasterClickListener(this));
        unsyncButton.setOnClickListener(new UnSyncClickListener(this));
        musicSourceButton.setOnClickListener(new AddMusicSourceClickListener(this));
        checkAllPlaylistButton.setOnClickListener(new SelectAllTracksClickListener(this));
        uncheckAllPlaylistButton.setOnClickListener(new DeselectAllTracksClickListener(this));
        savePlaylistButton.setOnClickListener(new SavePlaylistClickListener(this));
        deletePlaylistButton.setOnClickListener(new DeleteTracksClickListener(this));

        browseStartButton.setOnClickListener(new ActionClickListener(this));

        shuffleButton.setOnClickListener(new ShuffleButtonClickListener(this));
        repeatButton.setOnClickListener(new RepeatButtonClickListener(this));
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));

        spanningDots.setOnClickListener(new ToggleClickListener(this));
        spanningDots.setOnLongClickListener(new ShowMenuLongClickListener(this));

        // A crash report is offered only if the user has not opted out and the file exists; any
        // exception is swallowed so startup goes on.
        try {
            File crashReport = AppSettings.stackTraceFile;
            if (!settings.isNeverSendCrashReports() && crashReport
                    .exists()) {
                showCrashReport();
            }
        } catch (Exception e) {
        }

        try {
            long now = System.currentTimeMillis();
            // Starts the update check only when more than a week has passed since the last one;
            // with the last check at T, nothing runs until the current time exceeds T plus
            // oneWeekMillis.
            if (now > settings

                    .getLastUpdateCheck() +
                    AppSettings.oneWeekMillis) {
                new UpdateCheckThread(this, "check4upd").start();
            } else {
                Log.d("MainActivity", "Version check already done.");
            }
        } catch (Exception e) {
        }
        // A negative tab means nothing is pending: screen 1 is chosen when a last server is
        // stored, otherwise screen 0; onResume then applies it.
        if (settings.getSelectedTab() < 0) {
            if (settings.getLastServer() != null) {
                settings.setSelectedTab(1);
            } else {
                settings.setSelectedTab(0);
            }
        }
        Helper.logMemoryUsage();
    }

    /**
     * Reads the whole crash file, joining lines with newlines, and shows the report dialog only if
     * the text is not empty. The finally block closes the reader and deletes the file, so a report
     * that was opened is offered only once, whatever the user answers; if opening the file fails
     * the reader stays null and the file is kept.
     */
    private void showCrashReport() {
        BufferedReader is = null;
        try {
            StringBuilder errorReport = new StringBuilder();
            is = new BufferedReader(new FileReader(AppSettings.stackTraceFile));
            String line = "";
            while ((line = is.readLine()) != null) {
                errorReport.append(line);
                errorReport.append("\n");
            }

            String errorText = errorReport.toString();
            if (errorText != null && errorText.length() > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.alert_dialog_crashreport, null);
                TextView emailView = (TextView) dialogView.findViewById(R.id.email);
                emailView.setText(settings.getCrashReportEmail());
                new AlertDialog.Builder(this)
                        .setTitle("Crash Report")
                        .setView(dialogView)
                        .setPositiveButton("Yes", new CrashReportClickListener(this, emailView, errorText))
                        .setNeutralButton("No", null)
                        .setNegativeButton("Never", new NeverSendCrashReportsListener(this))
                        .setCancelable(true).show();
            }

        } catch (FileNotFoundException e) {
            // No crash report file found - exit method.
        } catch (IOException e) {
            // Report could not be read.
        } catch (Exception e) {
            // Report could not be read.
        } finally {
            if (is != null) {
                try {
                    is.close();
                    AppSettings.stackTraceFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids passed to Helper.showDialogOnUiThread are built here by DialogFactory; an id
        // it answers with null falls back to the default handling.
        Dialog dialog = DialogFactory.createDialog(id);
        if (dialog == null) {
            return super.onCreateDialog(id);
        } else {
            return dialog;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // onPrepareDialog runs on every showing, so credentials stored by onAuthRequired are
        // filled into the dialog each time it reappears.
        DialogFactory.fillCredentialsDialog(id, dialog);
    }

    /**
     * Opens the music library unless an edit mode is active.
     */
    protected final void openMusicLibrary() {
        // Both edit modes block the library, because leaving the screen while items are selected
        // would leave the edit state stale.
        if (!playlistEditMode && !playersEditMode) {
            if (SqueezeCommander.getCurrentPlayerEntry() == null) {
                Toast.makeText(this, Strings
                        .getString(R.string.NO_PLAYER_SELECTED), Toast.LENGTH_SHORT).show();
            } else {
                Intent flatIntent = new Intent(this, FlatMenu.class);
                startActivity(flatIntent);
            }
        } else {
            Toast.makeText(this, Strings
                    .getString(R.string.PLEASE_LEAVE_EDIT_MODE), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entering playlist edit mode needs a selected player and a fully loaded playlist, since
     * selection works on the loaded rows; leaving is always allowed and ends with a refresh that
     * reloads the edited list.
     */
    protected final void togglePlaylistEditMode() {
        if (!playlistEditMode) {
            if (SqueezeCommander.getCurrentPlayerEntry() == null) {
                Toast.makeText(this, Strings
                        .getString(R.string.NO_PLAYER_SELECTED), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!playlistMenu.isLoaded()) {
                Toast.makeText(this, Strings
                        .getString(R.string.WAIT_UNTIL_PLAYLIST_IS_LOADED), Toast.LENGTH_LONG).show();
                return;
            }
        }

        playlistEditMode = !playlistEditMode;
        playlistAdapter.setMultiSelect(playlistEditMode);
        if (playlistEditMode) {
            // Swiping is turned off so a drag in the list reorders items instead of changing
            // screens.
            spanningLayout.disableScrolling();
            playlistView.setFastScrollEnabled(false);
            controls.setVisibility(View.GONE);
            playlistEditButtons.setVisibility(View.VISIBLE);
            editButton.setBackgroundResource(R.drawable.actionbar_btn_checked);
        } else {
            spanningLayout.enableScrolling();
            playlistView.setFastScrollEnabled(true);
            controls.setVisibility(View.VISIBLE);
            playlistEditButtons.setVisibility(View.GONE);
            editButton.setBackgroundResource(R.drawable.actionbar_btn);
            refresh();
        }
    }

    /**
     * Entering players edit mode has no preconditions; leaving it reconnects the current server so
     * the player list is read again after sync changes.
     */
    protected final void togglePlayersEditMode() {
        playersEditMode = !playersEditMode;
        playersAdapter.setEditing(playersEditMode);
        if (playersEditMode) {
            spanningLayout.disableScrolling();
            playersView.setFastScrollEnabled(false);
            controls.setVisibility(View.GONE);
            playersEditButtons.setVisibility(View.VISIBLE);
            editButton.setBackgroundResource(R.drawable.actionbar_btn_checked);
        } else {
            spanningLayout.enableScrolling();
            playersView.setFastScrollEnabled(true);
            controls.setVisibility(View.VISIBLE);
            playersEditButtons.setVisibility(View.GONE);
            editButton.setBackgroundResource(R.drawable.actionbar_btn);
            SqueezeCommander.connectCurrentServer();
        }
    }

    /**
     * trackID is the playlist index and trackId the song id. When
     * PlayerUtil.isPlayerAvailable(server) is true the menu asks trackinfo for the song id;
     * otherwise it asks contextmenu for the playlist index and adds currentTrack:1 when that index
     * is the playing song. With no current server nothing opens.
     */
    final void showTrackMenu(final int trackID, final String title, final int trackId) {
        final boolean currentTrack = currentSong != null &&
                currentSong.getPlaylistIndex() == trackID;

        Intent flatIntent = new Intent(this, FlatMenu.class);

        ServerModel server = SqueezeCommander.getCurrentServer();
        if (server != null) {
            MenuItem2 item;
            if (PlayerUtil.isPlayerAvailable(server)) {
                item = new MenuItem2(7, title, null, 0, null,
                        new String[]{
                                "trackinfo",
                                "items"
                        },
                        new String[]{
                                "useContextMenu:1",
                                "menu:menu",
                                "userInterfaceIdiom:iPeng",
                                "track_id:" + trackId
                        }
                );
            } else {
                item = new MenuItem2(7, title, null, 0, null,
                        new String[]{
                                "contextmenu"
                        },
                        new String[]{
                                "useContextMenu:1",
                                "playlist_index:" + trackID,
                                "context:playlist",
                                "menu:track",
                                "userInterfaceIdiom:iPeng",
                                currentTrack ? "currentTrack:1" : null
                        }
                );
            }

            // A download entry is added only for a positive song id.
            if (trackId > 0) {
                item.putChild("download",
                        new KeyValueMenuAction(new String[]{"track_id:" + trackId}));
            }

            // The menu item reaches FlatMenu as an extra under this key, so both sides have to use
            // the same string.
            flatIntent.putExtra("de.lanvovik.android.squeezecommander.menu.action", item);
            startActivity(flatIntent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainActivity", "onStop");
    }

    @Override
    protected void onResume() {
        SqueezeCommander.setActivity(this);
        long start = System.currentTimeMillis();

        super.onResume();

        Log.d("MainActivity", "onResume");
        // Binding on each resume pairs with unbindService in each onPause; BIND_AUTO_CREATE starts
        // the service if it is not running.
        boolean bindResult =
                bindService(new Intent(this, SqueezeService.class),
                        this,
                        Context.BIND_AUTO_CREATE);

        Log.d("MainActivity", "initService() bound with " + bindResult);

        SqueezeCommander.resetRegistry();

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        // Runs ProgressTimerTask straight away and then every 1000 ms on the Timer's own thread,
        // until onPause cancels it.
        refreshTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 1000);

        // Applies a pending screen: when isReady is set the layout snaps to it, otherwise it
        // scrolls there. Any open edit mode is left, and the tab is reset to -1 so the next resume
        // does not move again.
        if (settings.getSelectedTab() >= 0) {
            if (settings.isReady()) {
                spanningLayout.snapToScreen(settings.getSelectedTab());
            } else {
                spanningLayout.scrollToScreen(settings.getSelectedTab());
            }
            if (playersEditMode) {
                togglePlayersEditMode();
            } else {
                if (playlistEditMode) {
                    togglePlaylistEditMode();
                }
            }
            settings.setSelectedTab(-1);
        }

        SqueezeCommander.refreshNowPlaying();

        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the requested screen; Android calls onResume after onNewIntent, and onResume
        // does the actual move.
        int snapScreen = -1;
        try {
            snapScreen = intent.getIntExtra("snapScreen", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean scrollScreen = false;
        try {
            scrollScreen = intent.getBooleanExtra("scrollScreen", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (snapScreen >= 0) {
            settings.setSelectedTab(snapScreen);
            settings.setReady(scrollScreen);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the progress ticks while the activity is not visible; the null lets onResume
        // create a new Timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        wifiManager = null;

        SqueezeCommander.setActivity(null);
        if (squeezeService != null) {
            squeezeService.removePlayerListener(this);
            squeezeService.removeConnectionListener(this);
            squeezeService.removeSyncListener(this);
            squeezeService.removeAuthListener(this);
            // keepAliveDefault is called only when the activity is paused but not finishing, such
            // as when it goes to the background.
            if (!isFinishing()) {
                squeezeService.keepAliveDefault();
            }
        }
        unbindService(this);

        Log.d("MainActivity", "releaseService() unbound.");
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity", "onDestroy");
        // The notification with id 0 is cancelled only when the activity is really finishing, not
        // when it is destroyed for a configuration change.
        if (isFinishing()) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        }
        super.onDestroy();
    }

    /**
     * Estimates the playback position between status updates: the master's last reported time plus
     * the seconds since that status arrived. With a reported time of 30 and a status 10000 ms old,
     * currentTime is 30 + 10000 / 1000 = 40.
     */
    protected final void updateProgress() {
        try {
            if (!seekInProgress) {
                SyncGroup currentPlayer = SqueezeCommander.getCurrentPlayerEntry();
                if (currentPlayer != null) {
                    PlayerModel master = currentPlayer.getMaster();
                    currentTime =
                            (int) (master.getTime() +
                                    (SystemClock.elapsedRealtime() - master.getLastStatusTime()) /
                                            1000);

                    if (seekOffset <= 0) {
                        timeView.setText(Helper.formatDuration(currentTime));
                    } else {
                        // The seek bar is capped at its maximum: with a max of 200 and currentTime
                        // 205 the progress is set to 200.
                        if (currentTime <= seekBar.getMax()) {
                            seekBar.setProgress(currentTime);
                        } else {
                            seekBar.setProgress(seekBar.getMax());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void refresh() {
        // Callable from any thread; the status views are updated on the UI thread.
        runOnUiThread(new StatusUpdateRunnable(this));
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, String identifier) {
        // coverUrl is updated on the calling thread before posting, so a second call with the same
        // identifier is skipped even if the first update has not run yet.
        if (!NetworkUtils.equalsNullSafe(identifier, coverUrl)) {
            coverUrl = identifier;
            runOnUiThread(new CoverArtUpdateRunnable(this, bitmap));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainactivity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_music_library:
                openMusicLibrary();
                return true;

            case R.id.menu_settings:
                startActivity(new Intent(this, SqueezePreferences.class));
                return true;

            case R.id.menu_about:
                // These ids are turned into dialogs by DialogFactory in onCreateDialog.
                Helper.showDialogOnUiThread(7);
                return true;

            case R.id.menu_changelog:
                Helper.showDialogOnUiThread(10);
                return true;
            case R.id.menu_quit:
                Helper.showDialogOnUiThread(99);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * When controls are not grouped, only the current player changes: its local volume is adjusted
     * at once unless getVersion() is 2, the delta is sent, and adapters refresh. Otherwise the
     * whole sync group changes with a positive amount, so i = -5 calls decreaseVolume(5).
     */
    private void changeVolume(int i) {
        boolean localPlayback = SqueezeCommander.getSettings().isDontGroupControls();
        if (localPlayback) {
            PlayerModel master = SqueezeCommander.getCurrentPlayer();
            if (master != null) {
                if (master.getVersion() != 2) {
                    master.setVolume(master.getVolume() + i);
                }
                master.sendVolumeDelta(i);
            }
            onLoadStart();
        } else {
            SyncGroup currentPlayer = SqueezeCommander.getCurrentPlayerEntry();
            if (currentPlayer != null) {
                if (i > 0) {
                    currentPlayer.increaseVolume(i);
                } else {
                    currentPlayer.decreaseVolume(-i);
                }
            }
        }
        refresh();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the key-up of every key that onKeyDown handles, so the key-up does not reach
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
                break;

            default:
                return super.onKeyUp(keyCode, event);

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // A repeat count of zero means one step per press, so holding the key does not
                // keep changing the volume.
                if (event.getRepeatCount() == 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                            .vol_down_overlay);
                    OverlayPopup.showBitmapInActivity(this, bitmap);
                    changeVolume(-5);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getRepeatCount() == 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                            .vol_up_overlay);
                    OverlayPopup.showBitmapInActivity(this, bitmap);
                    changeVolume(5);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    long now = SystemClock.elapsedRealtime();
                    // A second back press within 5000 ms exits and also closes FlatMenu. A press
                    // at 100000 ms shows the hint; one at 103000 ms quits; one at 106000 ms
                    // instead shows the hint again and resets the time.
                    if (now - lastBackPressTime < 5000) {
                        FlatMenu.finishFlatMenu();
                        finish();
                    } else {
                        lastBackPressTime = now;
                        Toast.makeText(this, R.string.PRESS_BACK_AGAIN_TO_QUIT, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;

            case KeyEvent.KEYCODE_SEARCH:
                if (event.getRepeatCount() == 0) {
                    openMusicLibrary();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;

    }

    @Override
    public final void onLoadStart() {
        // Posts AdapterRefreshRunnable, unlike onLoadEnd, which posts the full RefreshRunnable.
        runOnUiThread(new AdapterRefreshRunnable(this));
    }

    @Override
    public final void onLoadEnd() {
        runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Its fields come back through getLastNonConfigurationInstance in the next instance's
        // onCreate, which keeps the playlist loader, the menu and the current screen.
        return new RetainedState(spanningLayout.getCurrentScreen(), playlistMenu, playlistRequest, savedTime, savedPosition);
    }

    @Override
    public final void onAuthRequired(ServerModel entry) {
        // The server entry is stored first, so onPrepareDialog can fill it into credentials dialog
        // 5.
        DialogFactory.setCredentials(entry);
        Helper.showDialogOnUiThread(5);
    }

}
