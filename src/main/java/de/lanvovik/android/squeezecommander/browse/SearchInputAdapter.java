/*
 * Shows search input rows, each with a title, a text field and a go button, built from the
 * cursor's title column and "cmd" column. A SearchTextWatcher attached to the text field holds the
 * row's title, command and latest text. It is stored as the tag of both the field and the button,
 * so startSearch can find it from either view. startSearch turns that text into a SearchItem and
 * hands it to the dispatcher; createItem and createContextMenu produce nothing for these rows.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.callbacks.MenuItemListener;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.SearchItem;
import de.lanvovik.android.squeezecommander.util.Strings;

public final class SearchInputAdapter extends ItemCursorAdapter {

    MenuItemListener dispatcher;

    /**
     * Starts a search with the text entered in the row the given view belongs to.
     * Returns false if there is no listener or no search input attached to the view.
     */
    boolean startSearch(View view) {
        if (dispatcher != null && view != null) {
            SearchTextWatcher textWatcher = (SearchTextWatcher) view.getTag();
            if (textWatcher != null) {
                String title = textWatcher.prefix;
                String command = textWatcher.suffix;
                String searchText = textWatcher.lastText;
                MenuItem2 menuItem = new SearchItem(title, command, new String[]{"search:" + searchText});
                menuItem.setInput(searchText);
                // Queries shorter than 3 characters show a toast instead of dispatching; true is
                // still returned because a search input was found.
                if (searchText.length() >= 3) {
                    dispatcher.onMenuItem(menuItem);
                } else {
                    Toast.makeText(context, Strings.getFormattedString(R.string.ENTER_AT_LEAST_N_CHARACTERS, Integer.valueOf(3)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    public SearchInputAdapter(final Context context, LayoutInflater inflater, MenuItemListener dispatcher) {
        super(context, inflater, null);
        this.dispatcher = dispatcher;
    }

    @Override
    public final View bindView(final Cursor cursor, final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listitem_textinput, parent, false);
        }
        else {
            view = convertView;
        }
        TextView title = (TextView)view.findViewById(R.id.title);
        EditText text = (EditText)view.findViewById(R.id.textinput);
        ImageButton go = (ImageButton)view.findViewById(R.id.go);

        String titleText = cursor.getString(3);
        String command = cursor.getString(cursor.getColumnIndex("cmd"));

        SearchTextWatcher textWatcher = (SearchTextWatcher) text.getTag();

        // A recycled view keeps its watcher, which is reset for the new row instead of adding a
        // second text listener.
        if (textWatcher != null) {
            textWatcher.reset(titleText, command);
        } else {
            textWatcher = new SearchTextWatcher(titleText,
                    command);
            text.addTextChangedListener(textWatcher);
            text.setTag(textWatcher);
            go.setTag(textWatcher);
        }

        title.setText(titleText);
        // The field is emptied on each bind, so text typed into a recycled row does not carry
        // over.
        text.setText(null);
        // New listeners bound to this adapter are set on each bind and replace the previous ones.
        text.setOnEditorActionListener(new EditorActionListener(this));
        go.setOnClickListener(new MenuClickListener(this));
        return (view);

    }

    @Override
    public final MenuItem2 createItem(final Cursor cursor) {
        return null;
    }

    @Override
    public final MenuItem2 createContextMenu(final Cursor cursor, boolean addActions) {
        return null;
    }
}
