/*
 * Builds the rows of a menu list from the children of one MenuNode and picks one of three row
 * layouts per position: an edit row for every child in edit mode, a text-input row for a child
 * with an input spec, and a browse row otherwise. Browse rows show an icon from the child's rank,
 * a cover loaded by CachedImageLoader, or a fallback drawable, and loaded covers return through
 * onViewBitmapLoaded. Input rows keep a SearchTextWatcher as the tag of their text field and go
 * button, so submitSearch can find the node and pass its action to the listener given to
 * setListener.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.MenuItemListener;
import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;
import de.lanvovik.android.squeezecommander.menu.MenuNode;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.android.squeezecommander.util.Strings;

import java.util.ArrayList;

public final class MainMenuAdapter extends BaseAdapter implements
        ViewBitmapListener {

    /**
     * Used to create the inflater and to show the too-short toast in submitSearch.
     */
    Context context;

    /** The inflater used for creating list items */
    private LayoutInflater inflater;

    private MenuNode items;

    /**
     * Decided once for the whole list in updateHasArtwork, so every browse row takes the same icon
     * branch in getView.
     */
    private boolean hasArtwork = false;

    private boolean editMode = false;

    public MainMenuAdapter(Context context, MenuNode items, boolean editMode) {
        this.context = context;
        this.items = items;
        this.editMode = editMode;

        updateHasArtwork();

        this.inflater = LayoutInflater.from(this.context);
    }

    private void updateHasArtwork() {
        // True as soon as one child has a rank above zero or a non-empty iconId. Children with
        // neither leave it false, and an empty child list also gives false.
        for (MenuNode item : (ArrayList<MenuNode>) items.children) {
            if (item.rank > 0
                    || (item.iconId != null && item.iconId.length() > 0)) {
                hasArtwork = true;
                return;
            }
        }
        hasArtwork = false;
    }

    @Override
    public int getCount() {
        return this.items.childCount();
    }

    /**
     * Any exception from childAt, such as a position outside the children, is swallowed and gives
     * null, which the edit and browse branches of getView check for.
     */
    private MenuNode getEntry(int position) {
        MenuNode item = null;
        try {
            item = this.items.childAt(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are only stable while the child list is
        // unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Edit mode wins over the input check, so in edit mode input children are shown as plain
        // edit rows.
        if (editMode) {
            return TYPE_MAINMENU_EDIT;
        }

        MenuNode entry = getEntry(position);
        return entry.input != null ? TYPE_MAINMENU_INPUT : TYPE_MAINMENU;
    }

    /**
     * These values 0 to 2 must stay below getViewTypeCount, because ListView keeps one pool of
     * recycled views per type.
     */
    static final int TYPE_MAINMENU_INPUT = 1;
    static final int TYPE_MAINMENU = 0;
    static final int TYPE_MAINMENU_EDIT = 2;

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants; a new type needs this count raised.
        return 3;
    }

    /**
     * A recycled view is only handed back for the same view type, so each branch can reuse it
     * without checking its layout.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View current;

        final int type = getItemViewType(position);
        final MenuNode item = getEntry(position);

        switch (type) {
        case TYPE_MAINMENU_INPUT:
            if (view == null) {
                current = inflater.inflate(R.layout.listitem_textinput, parent,
                        false);
            } else {
                current = view;
            }

            TextView title = (TextView) current.findViewById(R.id.title);
            EditText textInput = (EditText) current
                    .findViewById(R.id.textinput);
            ImageButton go = (ImageButton) current.findViewById(R.id.go);

            // setup the text watcher and reuse it on recycled view
            SearchTextWatcher watcher = (SearchTextWatcher) textInput.getTag();
            // A recycled input row already has a watcher attached, so it is pointed at the new
            // node instead of adding a second listener, which would then also fire on each text
            // change.
            if (watcher != null) {
                watcher.target = item;
            } else {
                watcher = new SearchTextWatcher(item);
                textInput.addTextChangedListener(watcher);
                textInput.setTag(watcher);
                // The go button gets the same watcher as tag, so submitSearch works whether it is
                // called with the text field or the button.
                go.setTag(watcher);
            }

            title.setText(item.text);
            textInput.setText(item.initialText);
            // New editor and click listeners are set on every bind; each replaces the previous one
            // on the same view.
            textInput.setOnEditorActionListener(new SearchEditorListener(this));
            go.setOnClickListener(new SearchClickListener(this));

            break;

        case TYPE_MAINMENU_EDIT:
            if (view == null) {
                current = inflater.inflate(R.layout.listitem_mainmenu_edit,
                        parent, false);
            } else {
                current = view;
            }

            BrowseItem editItem = (BrowseItem) current
                    .findViewById(R.id.browseitem);
            if (item != null) {
                editItem.setText(0, item.text);
                editItem.setIconPlaceholder(false);
                editItem.setIcon((Bitmap) null);
            }

            break;

        default:
            if (view == null) {
                current = inflater.inflate(R.layout.listitem_default, parent,
                        false);
            } else {
                current = view;
            }

            BrowseItem browseItem = (BrowseItem) current
                    .findViewById(R.id.browseitem);
            if (item != null) {
                // The item id is the tag that onViewBitmapLoaded checks, so a cover that arrives
                // after this row was rebound to another item is dropped.
                browseItem.setTag(item.itemId);
                browseItem.setText(0, item.text);

                if (hasArtwork) {
                    browseItem.setIconPlaceholder(true);
                    final int rank = item.rank;
                    if (rank > 0) {
                        // A positive rank is passed directly as the drawable resource for the
                        // icon.
                        browseItem.setIconResource(rank);
                    } else {
                        final String iconId = item.iconId;
                        if (iconId != null && iconId.length() != 0) {
                            // Loads asynchronously at AppSettings.smallCoverSize in both dimensions. The
                            // result returns through onViewBitmapLoaded with item.itemId as its
                            // tag.
                            CachedImageLoader.getInstance().load(
                                    browseItem,
                                    Helper.buildCoverUrl(
                                            SqueezeCommander.getCurrentServer(),
                                            iconId, null,
                                            AppSettings.smallCoverSize,
                                            AppSettings.smallCoverSize),
                                    SqueezeCommander.getSettings().defaultCover,
                                    R.drawable.homemenu_unknown, item.itemId,
                                    AppSettings.smallCoverSize, this);
                        } else {
                            browseItem
                                    .setIconResource(R.drawable.homemenu_unknown);
                        }
                    }
                } else {
                    // With no artwork anywhere in the list, the icon is cleared so a recycled row
                    // shows no leftover image.
                    browseItem.setIconPlaceholder(false);
                    browseItem.setIcon((Bitmap) null);
                }
                browseItem.setRightIcon(SqueezeCommander.getSettings().arrowRight);
            }

            break;
        }

        return current;
    }

    /**
     * Submits the text of an input item through its "do" or "go" action,
     * used by the editor and click listeners of the input row.
     */
    boolean submitSearch(View view) {
        // Returns false when no listener is set, the view is null, it carries no watcher, or the
        // node has neither a "do" nor a "go" action.
        if (listener != null && view != null) {
            SearchTextWatcher watcher = (SearchTextWatcher) view.getTag();
            if (watcher != null) {
                // The "do" action is preferred; "go" is only tried when the node's json yields no
                // "do" action.
                MenuItem2 action = MenuItemHelper.createActionItem(null, watcher.target.json, "do");
                if (action == null) {
                    action = MenuItemHelper.createActionItem(null, watcher.target.json, "go");
                }
                if (action != null) {
                    String text = watcher.target.initialText;
                    action.setInput(text);
                    // The minimum length comes from the input spec's "len" value; with len 3, "ab"
                    // shows the toast and nothing is sent, while "abc" is passed to the listener.
                    int minLength = watcher.target.input.getInt("len");
                    if (text.length() >= minLength) {
                        listener.onMenuItem(action);
                    } else {
                        Toast.makeText(context,
                                Strings.getFormattedString(R.string.ENTER_AT_LEAST_N_CHARACTERS,
                                        Integer.valueOf(minLength)), Toast.LENGTH_SHORT).show();
                    }
                    // True is returned even when the text was too short, since the toast has
                    // already handled the request.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onViewBitmapLoaded(final Bitmap image, View view, Object tag) {
        // Without a view there is no row to update.
        if (view == null || view == null) {
            return;
        }
        // The tag check compares the row's current item id with the id the load was started for;
        // for example, a row rebound from item 5 to item 9 ignores the late cover for item 5.
        if ((view instanceof BrowseItem)
                && NetworkUtils.equalsNullSafe(view.getTag(), tag)) {
            final BrowseItem imageView = (BrowseItem) view;
            imageView.setIcon(image);
        }
    }

    /**
     * Receives the action built by submitSearch; it stays null until setListener is called.
     */
    MenuItemListener listener;

    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }
}
