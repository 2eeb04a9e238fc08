/*
 * List menu base class that reacts to typing in a search field. Each text change stores the text
 * and, after the configured idle timeout, posts one refresh on the handler, cancelling any refresh
 * still pending; an editor action cancels it too. selectPosition reads menuList, so menuList must
 * be set before it is called.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Strings;

public abstract class SearchableMenuItem extends ListMenu implements TextWatcher, TextView.OnEditorActionListener {

    protected MenuAdapterBase menuList;

    protected String searchText = "";
    /**
     * Position asked for while the list is empty; -1 means none.
     */
    private int pendingPosition = -1;

    /**
     * Tags the posted refreshes so removeCallbacksAndMessages drops only these, not other work on
     * the shared handler.
     */
    private Object handlerToken = new Object();

    public SearchableMenuItem(Context context, MenuItem2 rootNode, Handler handler) {
        super(context, rootNode, handler);
    }

    public String getSearchHint() {
        return Strings.getString(R.string.SEARCH);
    }

    public final String getSearchText() {
        return searchText;
    }

    @Override
    public final void selectPosition(int pos) {
        if (menuList.getCount() > 0) {
            super.selectPosition(pos);
        } else {
            pendingPosition = pos;
        }
    }

    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Callbacks that leave the text unchanged schedule nothing.
        if (!s.toString().equals(searchText)) {
            searchText = s.toString();

            int delayMillis = SqueezeCommander.getSettings().getSearchIdleTimeout();
            // A timeout of 0 or less stores the text but never schedules a refresh.
            if (delayMillis > 0) {
                // Replace a refresh that is still pending
                handler.removeCallbacksAndMessages(handlerToken);

                // With a 500 ms timeout, changes at 0 and 200 ms leave one refresh, at 700 ms.
                long targetTime = SystemClock.uptimeMillis() + delayMillis;
                handler.postAtTime(new RefreshRunnable(this), handlerToken, targetTime);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Cancels the pending refresh and consumes the event. isNotConnected dismisses the menu
        // when no server is selected.
        handler.removeCallbacksAndMessages(handlerToken);
        isNotConnected();
        return true;
    }

    protected boolean isNotConnected() {
        if (SqueezeCommander.getCurrentServer() == null) {
            if (actionListener != null) {
                actionListener.dismiss();
            }
            return true;
        }
        return false;
    }
}
