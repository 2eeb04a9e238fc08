/*
 * Base for list screens; subclasses supply loading through loadContent, refreshContent and unload.
 * getView inflates the layout once, picks the list widget, wires the click handlers and then calls
 * loadContent. Clicks and long clicks map a position to a MenuItem2 through the adapter and hand
 * it to actionListener. LoadStateListener and CoverLoadCallback write straight into the protected
 * view fields, so getView must run before loading callbacks, setActionListener or showCover.
 * saveState packs item, title, extra state, scroll position and scroll flag into a HistoryEntry.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.callbacks.MenuItemListener;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Strings;

/**
 * Screen that shows menu content
 */
public abstract class ListMenu implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, TouchListView.DropListener, TouchListView.DragListener,
		MenuItemListener {

	/**
	 * Receives navigation requests; null until setActionListener and again after release, and
	 * every handler checks it first, so events then do nothing.
	 */
	protected MenuView actionListener;
	protected BrowseAdapter adapter;
	protected Context context;
	protected Handler handler;

	protected ListView listView;
	protected ProgressBar loadingProgress;
	protected TextView loadingText;
	protected View loadingView;
	protected View loadingNotice;
	protected MenuItem2 menuItem;
	protected ImageView coverView;

	protected String title;
	private View rootView;
	private boolean scrolled = false;

	/**
	 * Drives this screen's loading notice, progress bar and title; it uses fields that are
	 * assigned only in getView.
	 */
	protected LoadListener loadStateListener = new LoadStateListener(this);

	public ListMenu(Context context, MenuItem2 item, Handler handler) {
		this.context = context;
		this.menuItem = item;
		this.handler = handler;
	}

	public abstract void loadContent();

	public abstract void refreshContent();

	public abstract void unload();

	protected void onLoadProgress(int level) {
	}

	public String getLoadingMessage() {
		return Strings.getString(R.string.LOADING);
	}

	/**
	 * Needs listView, so getView must have been called; it installs gesture forwarding and then
	 * refreshes the adapter.
	 */
	public void setActionListener(MenuView actionListener) {
		this.actionListener = actionListener;
		listView.setOnTouchListener(new GestureTouchListener(this));
		notifyDataChanged();
	}

	public final View getView() {
		// Inflation, list setup and loadContent happen only on the first call; later calls return
		// the same view without reloading.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.menu_listview, null);

			TouchListView touchList = (TouchListView) rootView.findViewById(R.id.touchlist);
			ListView plainList = (ListView) rootView.findViewById(R.id.list);

			// Only one of the two lists in the layout is shown; the touch list also reports drag
			// and drop to this screen.
			if (isTouchReorderEnabled()) {
				this.listView = touchList;
				plainList.setVisibility(View.GONE);
				touchList.setVisibility(View.VISIBLE);
				touchList.setDragListener(this);
				touchList.setDropListener(this);
			} else {
				plainList.setVisibility(View.VISIBLE);
				touchList.setVisibility(View.GONE);
				this.listView = plainList;
			}

			loadingNotice = rootView.findViewById(R.id.loading_notice);

			loadingView = rootView.findViewById(R.id.loading);
			loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
			loadingProgress = (ProgressBar) loadingView.findViewById(R.id.loading_progress);

			coverView = (ImageView) rootView.findViewById(R.id.image);
			coverView.setOnClickListener(new CoverClickListener(this));

			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			loadContent();
			// The adapter is checked after loadContent, so an adapter assigned there still gets
			// this screen as its listener.
			if (adapter != null) {
				adapter.setListener(this);
			}
		}
		return rootView;
	}

	protected boolean isTouchReorderEnabled() {
		return false;
	}

	/**
	 * Detaching actionListener first makes click, touch and cover events no-ops; the cover bitmap
	 * is cleared to let it go.
	 */
	public void release() {
		this.actionListener = null;
		if (adapter != null) {
			adapter.release();
		}
		if (listView != null) {
			listView.setOnTouchListener(null);
		}
		if (coverView != null) {
			coverView.setImageBitmap(null);
		}
	}

	public String getItemName() {
		return menuItem != null ? menuItem.getName() : null;
	}

	public final String getTitle() {
		return this.title;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (adapter != null && actionListener != null) {
			MenuItem2 item = adapter.commandAt(position);
			actionListener.navigate(item);
			// After navigating, a parameterized action with a non-empty title shows that title as
			// a short toast.
			if (item instanceof ParameterizedMenuAction) {
				String showing = ((ParameterizedMenuAction) item).getTitle();
				if (showing != null && showing.length() > 0) {
					Toast.makeText(context, showing, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (adapter != null && actionListener != null) {
			// moreCommandAt may return null; true is returned only when a secondary command was
			// opened, otherwise the long click falls through to default handling.
			MenuItem2 item = adapter.moreCommandAt(position);
			if (item != null) {
				actionListener.navigate(item);
				return true;
			}
		}
		return false;
	}

	protected final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Hides the list and shows the cover with a loading notice; the tag is set before loading so
	 * CoverLoadCallback can match the result to this request.
	 */
	public final void showCover(String coverUrl) {
		listView.setVisibility(View.GONE);
		coverView.setVisibility(View.VISIBLE);
		loadingNotice.setVisibility(View.VISIBLE);
		coverView.setTag(coverUrl);
		CachedImageLoader.getInstance().load(coverView, coverUrl,
				null, R.drawable.defaultcover300, coverUrl, AppSettings.largeCoverSize, new CoverLoadCallback(this));
	}

	protected final void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public final MenuItem2 getMenuItem() {
		return menuItem;
	}

	public Object getExtraState() {
		return null;
	}

	public void setExtraState(Object state) {
	}

	/**
	 * The scroll position is 0 when the view was never created.
	 */
	public final HistoryEntry saveState() {
		return new HistoryEntry(this.menuItem, this.title,
				getExtraState(),
				listView == null ? 0 : listView.getFirstVisiblePosition(),
				scrolled,
				getItemName());
	}

	public void selectPosition(int position) {
		if (listView != null) {
			listView.setSelection(position);
		}
	}

	public final boolean isActivated() {
		return menuItem.isActivated();
	}

	@Override
	public void drop(int sourcePos, int targetPos) {
	}

	@Override
	public final void drag(int pos, int id) {
	}

	@Override
	public final void onMenuItem(MenuItem2 item) {
		if (this.actionListener != null && item != null) {
			this.actionListener.navigate(item);
		}
	}

	public boolean isSearchable() {
		return false;
	}

	/**
	 * Read-and-clear: after markScrolled this returns true once, then false until the next
	 * markScrolled.
	 */
	public final boolean consumeScrollFlag() {
		boolean consumed = this.scrolled;
		this.scrolled = false;
		return consumed;
	}

	public final boolean isTopLevel() {
		// Window type 1 is the same value MenuItem2.isSingleWindow tests.
		return menuItem != null && menuItem.getWindowType() == 1;
	}

	public final void markScrolled() {
		this.scrolled = true;
	}
}
