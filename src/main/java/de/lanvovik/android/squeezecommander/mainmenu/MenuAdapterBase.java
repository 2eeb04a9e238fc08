/*
 * Merges a loader's items with extra rows into one flat, sectioned list: leading rows such as a
 * key, title divider and status label; trailing buttons, split by their visible flag into those
 * shown before and after the loaded items; and section header rows placed among the loaded items.
 * locateItem maps a flat row to one of these parts and an index within it, and getItem,
 * getPositionForSection and getSectionForPosition rely on that same layout. The loader reports
 * through onStart, onProgress and onComplete, each of which notifies registered observers and
 * forwards to the optional LoadListener. setStatusText, setHeaderItem and the title update in
 * onProgress lock leadingItems while editing it.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.database.DataSetObservable;
import android.os.Handler;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.cache.CacheListener;
import de.lanvovik.android.squeezecommander.loader.AbstractLoader;
import de.lanvovik.android.squeezecommander.loader.FilterableLoader;
import de.lanvovik.android.squeezecommander.loader.ItemListLoader;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.format.json.model.JsonItem;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MenuAdapterBase extends DataSetObservable implements SectionIndexer, CacheListener {

	private ArrayList headerItems = new ArrayList();

	/**
	 * Rows shown first; any row below its size maps straight to it in locateItem.
	 */
	private ArrayList leadingItems = new ArrayList();

	/**
	 * MenuEntry buttons; countFlagged(true) of them sit right after the leading rows and
	 * countFlagged(false) after the loaded items.
	 */
	private ArrayList trailingItems = new ArrayList();

	/**
	 * SectionHeader entries in ascending item position, as rebuildSections adds them; each takes
	 * one row just before the loaded item at its position.
	 */
	protected ArrayList sectionItems = new ArrayList();

	/**
	 * Taken from the loader on the first load and cleared by unload; while null, no headers are
	 * built and the section methods return 0 or an empty array.
	 */
	private SectionIndexer sectionIndexer = null;

	private Handler handler;

	protected AbstractLoader loader;

	private LoadListener listener;

	protected MenuItem2 rootNode;

	/**
	 * Registers itself as the loader's listener so start, progress and completion callbacks land
	 * here; the loader must not be null.
	 */
	public MenuAdapterBase(Handler handler, AbstractLoader loader, LoadListener listener, MenuItem2 rootNode) {
		this.handler = handler;
		this.loader = loader;
		this.listener = listener;
		this.loader.setListener(this);
		this.rootNode = rootNode;
	}

	public final void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a MenuKey when key is set and the root is single-window, and a title divider when title
	 * is set, the root has a non-empty name and needs no refresh. For root type 7 the trailing
	 * buttons are rebuilt, keeping only those whose child exists on the root.
	 */
	protected final void addOptionalItems(boolean key, boolean title) {

		if (rootNode != null) {
			if (key && rootNode.isSingleWindow()) {
				addItem(new MenuKey(rootNode.getTag()));
			}
			if (title && rootNode.getName() != null && rootNode.getName().length() > 0
					&& !rootNode.needsRefresh()) {
				addItem(new TitledDivider(rootNode.getName()));
			}
		}

		if (rootNode != null && rootNode.getType() == 7) {
			trailingItems.clear();

			addButton("download", Strings.getString(R.string.DOWNLOAD), R.drawable.download_cm);
			addButton("add", Strings.getString(R.string.ADD_TO_END), R.drawable.actionbar_add);
			addButton("add-hold", Strings.getString(R.string.PLAY_NEXT),
					R.drawable.actionbar_playnext);
			addButton("play", Strings.getString(R.string.PLAY), R.drawable.actionbar_play);
		}
	}

	protected final void addItem(Object item) {
		leadingItems.add(item);
	}

	private void addItemFirst(Object item) {
		leadingItems.add(0, item);
	}

	/**
	 * Resolves the row via locateItem: state 0 a leading row, 1 a loader item, 2 a new MenuLabel
	 * carrying the header text, 3 a trailing button; an unmapped row gives null.
	 */
	public final Object getItem(int position) {
		CheckState checkState = locateItem(position);

		if (checkState != null) {
			switch (checkState.state) {
			case 0:
				return leadingItems.get(checkState.position);
			case 1:
				return loader.getItem(checkState.position);
			case 2:
				SectionHeader sh = (SectionHeader) sectionItems.get(checkState.position);
				return new MenuLabel(sh.label);
			case 3:
				return trailingItems.get(checkState.position);
			}
		}

		return null;
	}

	/**
	 * Counts trailing buttons whose visible flag equals flag; every trailing item must be a
	 * MenuEntry or the cast fails.
	 */
	private int countFlagged(boolean flag) {
		int i = 0;

		for (Iterator itr = trailingItems.iterator(); itr.hasNext();) {
			MenuEntry i2 = (MenuEntry) itr.next();
			if (flag == i2.visible) {
				i++;
			}
		}

		return i;
	}

	/**
	 * Walks the parts in display order, subtracting each part's size from position until the row
	 * falls inside one.
	 */
	protected final CheckState locateItem(int position) {
		CheckState cs = null;

		if (position < leadingItems.size()) {
			// Header
			return new CheckState(this, 0, position);
		} else if ((position -= leadingItems.size()) < countFlagged(true)) {
			cs = new CheckState(this, 3, position);
		} else {
			// Populated Items
			position -= countFlagged(true);

			int i2 = 0;
			// Each header passed consumes one row. With headers at items 0 and 3, row 4 drops to 3
			// after the first header and matches the second; row 5 drops to 4, then 3, and maps to
			// item 3.
			for (i2 = 0; i2 < sectionItems.size(); ++i2) {
				SectionHeader sh = (SectionHeader) sectionItems.get(i2);

				if (position == sh.position) {
					cs = new CheckState(this, 2, i2);
					return cs;
				} else if (position > sh.position) {
					--position;
				} else if (position < sh.position) {
					break;
				}
			}

			if (position < loader.getItemCount()) {
				cs = new CheckState(this, 1, position);
			} else {
				position -= loader.getItemCount();
				// Rows past the loaded items map to the buttons not flagged visible; anything
				// beyond gives null.
				if (position < countFlagged(false)) {
					cs = new CheckState(this, 3, position);
				}
			}
		}
		return cs;
	}

	public final int getCount() {
		return loader.getItemCount() + leadingItems.size() + sectionItems.size()
				+ trailingItems.size();
	}

	@Override
	public void onProgress(int total, int max) {

		// The loader's name, when present, becomes the status label row.
		if (loader.getName() != null) {
			setStatusText(loader.getName());
		}

		String encTitle = null;
		if (loader instanceof ItemListLoader) {
			if (loader instanceof ItemListLoader) {
				encTitle = ((ItemListLoader) loader).getTitle();
			}

			// A non-empty loader title replaces the text of the first title divider, or is
			// inserted as the very first row when there is none.
			if ((encTitle != null) && (encTitle.length() > 0) && rootNode != null && !rootNode.needsRefresh()) {
				synchronized (leadingItems) {
					TitledDivider mk = null;
					for (Iterator itr = leadingItems.iterator(); itr.hasNext();) {
						Object o = itr.next();
						if (o instanceof TitledDivider) {
							mk = (TitledDivider) o;
							break;
						}
					}

					if (encTitle == null) {
						if (mk != null) {
							leadingItems.remove(mk);
						}
					} else {
						if (mk != null) {
							mk.label = encTitle;
						} else {
							addItemFirst(new TitledDivider(encTitle));
						}
					}
				}
			}
		}

		// Drop trailing buttons without a label or whose label is already among the loaded items
		if (trailingItems.size() != 0) {
			// A button is removed once any loaded JsonItem's "text" equals its label; removing
			// through the iterator keeps the loop valid.
			for (Iterator itr = trailingItems.iterator(); itr.hasNext();) {
				MenuEntry i = (MenuEntry) itr.next();
				if (i.label != null) {
					for (int k = 0; k < loader.getItemCount(); ++k) {
						Object l = loader.getItem(k);
						if (l instanceof JsonItem) {
							JsonItem itm = (JsonItem) l;
							String text = itm.getString("text");
							if (i.label.equals(text)) {
								itr.remove();
								break;
							}
						}
					}
				} else {
					itr.remove();
				}
			}
		}

		// Observers hear of the change before the sections are rebuilt for the new item count.
		notifyChanged();

		if (sectionIndexer instanceof AlphabetIndexer) {
			((AlphabetIndexer) sectionIndexer).onChanged();
		}
		rebuildSections();

		if (listener != null) {
			// Progress goes out as a percentage: total 30 of max 120 gives 25, and max 0 gives 0
			// instead of dividing by zero.
			if (max == 0) {
				listener.onProgress(0);
			} else {
				listener.onProgress((total * 100) / max);
			}
		}
	}

	/**
	 * Headers are rebuilt only when an indexer exists and the loader holds more than 50 items;
	 * otherwise the previous headers stay.
	 */
	protected void rebuildSections() {
		// If we have an indexer...
		if (sectionIndexer != null && loader.getItemCount() > 50) {

			// Now find the sections that were built
			Object[] sections = sectionIndexer.getSections();

			if (sections != null) {
				sectionItems.clear();
				int monitor = -1;

				// A header is added at the start of each non-blank section holding at least one
				// item. With sections A at 0, B at 0 and C at 4 over 10 items, A spans nothing and
				// is skipped, B gets a header at 0 and C one at 4.
				for (int i = 0; i < sections.length; ++i) {
					String section = sections[i].toString();
					if (section.length() != 0 && !" ".equals(section)) {

						if (monitor < 0) {
							// Set once, at the first non-blank section; later blank sections leave
							// it unchanged, so their items fall under the next non-blank header.
							monitor = sectionIndexer.getPositionForSection(i);
						}

						int next = -1;
						if (i == sections.length - 1) {
							next = loader.getItemCount();
						} else {
							next = sectionIndexer.getPositionForSection(i + 1);
						}

						if ((next - monitor) > 0) {
							sectionItems.add(new SectionHeader(this, monitor, sections[i]
									.toString()));
						}

						monitor = next;
					}
				}
			}
		}
	}

	/**
	 * Adds a button only when the root has a child under name, and that child becomes the button's
	 * action.
	 */
	private void addButton(String name, String text, int icon) {
		if (rootNode != null) {
			MenuItem2 mi = rootNode.getChild(name);
			if (mi != null) {
				trailingItems.add(new MenuEntry(icon, text, mi));
			}
		}
	}

	/**
	 * Null removes the first LabelHolder; other text updates the first LabelHolder or appends a
	 * new one after the existing leading rows.
	 */
	protected final void setStatusText(String text) {

		synchronized (leadingItems) {
			LabelHolder lh = null;

			if (text == null) {
				lh = null;
				for (Iterator itr = leadingItems.iterator(); itr.hasNext();) {
					Object o = itr.next();
					if (o instanceof LabelHolder) {
						lh = (LabelHolder) o;
						break;
					}
				}
				if (lh != null) {
					leadingItems.remove(lh);
				}
			} else {
				for (Iterator itr = leadingItems.iterator(); itr.hasNext();) {
					Object o = itr.next();
					if (o instanceof LabelHolder) {
						lh = (LabelHolder) o;
						lh.label = text;
						break;
					}
				}
				if (lh == null) {
					addItem(new LabelHolder(text));
				}
			}
		}
	}

	@Override
	public final void onComplete() {
		// Notifies observers, refreshes an AlphabetIndexer and rebuilds sections as onProgress
		// does, then reports onFinish.
		notifyChanged();

		if (sectionIndexer instanceof AlphabetIndexer) {
			((AlphabetIndexer) sectionIndexer).onChanged();
		}

		rebuildSections();

		if (listener != null) {
			listener.onFinish();
		}
	}

	@Override
	public final void onStart() {
		notifyChanged();
		if (listener != null) {
			listener.onStart();
		}
	}

	/**
	 * The indexer is fetched only while none is held, so repeated loads keep the same one until
	 * unload clears it.
	 */
	public final void load() {
		loader.start();
		if (sectionIndexer == null) {
			sectionIndexer = loader.getSectionIndexer();
		}
	}

	public final void unload() {
		loader.stop();
		sectionIndexer = null;
	}

	public final boolean isLoaded() {
		return loader.isComplete();
	}

	public final int getLoadState() {
		// Returns 0 when there is no loader.
		return (loader != null) ? loader.getPosition() : 0;
	}

	/**
	 * Only an ItemListLoader has a base item; other loaders give null.
	 */
	public final JsonItem getCurrentItem() {
		if (loader instanceof ItemListLoader)
			return ((ItemListLoader) loader).getBaseItem();
		return null;
	}

	public final String[] getKeywords() {
		if (rootNode != null)
			return rootNode.getParams();
		else
			return null;
	}

	public final String getTitle() {
		return loader.getWindowId();
	}

	/**
	 * @param section
	 *            the index of the section within the list of sections
	 * @return position of the item in the adapter that corresponds to the
	 *         beginning of the section, 0 if there is no indexer
	 */
	@Override
	public int getPositionForSection(int section) {
		// Maps the section's item position to a row by adding the leading rows, visible buttons
		// and every header at or before it. With two leading rows, no visible buttons and headers
		// at items 0 and 3, a section starting at item 3 gives 2 + 3 + 2 = 7, the row of item 3.
		if (sectionIndexer != null) {
			int monitor = sectionIndexer.getPositionForSection(section);
			int inject = 0;

			// A section starting at item 0 maps to row 0, the top of the list.
			if (monitor == 0) {
				return 0;
			}

			for (int i = 0; i < sectionItems.size(); ++i) {
				SectionHeader sh = (SectionHeader) sectionItems.get(i);
				if (sh.position <= monitor) {
					++inject;
				} else {
					break;
				}
			}
			return leadingItems.size() + monitor + inject + countFlagged(true);
		}
		return 0;
	}

	/**
	 * Given a position (as seen by the adapter), return which section it
	 * belongs to.
	 * 
	 * @param position
	 *            the position within the array of data (of this adapter).
	 * @return the index in the getSections() array of the section containing
	 *         this position, or 0 if the position is before the first section
	 *         or there is no indexer.
	 */
	@Override
	public int getSectionForPosition(int position) {

		if (sectionIndexer != null) {
			// Removes the leading rows and visible buttons, then one row per header at or before
			// the remaining position, turning the row back into an item position for the indexer;
			// rows above the items give 0.
			position -= leadingItems.size() + countFlagged(true);

			for (int i = 0; i < sectionItems.size(); ++i, --position) {
				SectionHeader sh = (SectionHeader) sectionItems.get(i);
				if (sh.position <= position) {
				} else {
					break;
				}
			}

			if (position < 0)
				return 0;

			return sectionIndexer.getSectionForPosition(position);
		}
		return 0;
	}

	/**
	 * @return the sections of the underlying indexer, or an empty array if
	 *         there is none.
	 */
	@Override
	public Object[] getSections() {
		if (sectionIndexer != null)
			return sectionIndexer.getSections();
		else
			return new String[] {};
	}

	/**
	 * The filter goes to the loader and to the root node, to each only when it is a
	 * FilterableLoader.
	 */
	public void setQuery(String text) {
		if (loader instanceof FilterableLoader)
			((FilterableLoader) loader).setFilter(text);
		if (rootNode instanceof FilterableLoader)
			((FilterableLoader) rootNode).setFilter(text);
	}

	/**
	 * Null removes the first MenuKey; otherwise the first MenuKey is replaced in place, or the key
	 * becomes the first row.
	 */
	protected final void setHeaderItem(MenuKey key) {
		synchronized (leadingItems) {
			if (key == null) {
				MenuKey mk = null;
				for (Iterator itr = leadingItems.iterator(); itr.hasNext();) {
					Object o = itr.next();
					if (o instanceof MenuKey) {
						mk = (MenuKey) o;
						break;
					}
				}
				if (mk != null) {
					leadingItems.remove(mk);
				}

			} else {
				MenuKey mk = null;
				int i = -1;
				for (int j = 0; j < leadingItems.size(); j++) {
					Object o = leadingItems.get(j);

					if (o instanceof MenuKey) {
						mk = (MenuKey) o;
						i = j;
						break;
					}
				}

				if (i >= 0) {
					leadingItems.set(i, key);
				} else {
					addItemFirst(key);
				}
			}
		}
	}

	public final void setSorted(boolean i) {
		loader.setActive(i);
	}

}
