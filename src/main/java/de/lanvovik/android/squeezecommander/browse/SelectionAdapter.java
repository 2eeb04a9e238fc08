/*
 * Keeps a per-row selection flag for multi-select beside the browse list and moves those flags
 * along when rows are reordered. The flag array exists only while multi-select is on and is sized
 * to the row count at the moment it is turned on. Each change refreshes the list.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.mainmenu.BrowseAdapter;
import de.lanvovik.android.squeezecommander.mainmenu.MenuAdapterBase;

public final class SelectionAdapter extends BrowseAdapter {
	boolean[] selection;
	protected boolean multiSelect = false;
	
	public SelectionAdapter(Context context, Handler handler, MenuAdapterBase model) {
		super(context, handler, model);
	}

    /** Setup tracklist. **/
	@Override
    protected final TracksAdapter getTrackView() {
    	if (trackView == null)
    		trackView = new PlaylistTracksAdapter(this, context, inflater, model.getKeywords());
    	return trackView;
    }

	public final void setMultiSelect(boolean multiselect) {
		this.multiSelect = multiselect;
		if (multiSelect) {
			// A new array is created each time, so turning multi-select on always starts with
			// nothing selected.
			selection = new boolean[getCount()];
		} else {
			selection = null;
		}
		super.notifyDataSetChanged();
	}

	public final void selectAll(boolean selected) {
		if (selection!=null) {
			for (int a=0; a<selection.length; a++) {
				selection[a] = selected;
			}
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the array itself, so callers see later changes; it is null while multi-select is
	 * off.
	 */
	public final boolean[] getPlaylistView() {
		return selection;
	}

	public final void moveItem(int fromPosition, int toPosition) {
		// Flags shift like list entries, so moving 1 to 3 turns a,b,c,d into a,c,d,b. A move with
		// an index outside the array, or onto itself, does nothing.
		if (fromPosition!=toPosition && selection!=null && selection.length>fromPosition && selection.length>toPosition) {
			boolean selValue = selection[fromPosition];
			if (fromPosition>toPosition) {
				for (int a = fromPosition; a>toPosition; a--) {
					selection[a] = selection[a-1];
				}
			} else {
				for (int a = fromPosition; a<toPosition; a++) {
					selection[a] = selection[a+1];
				}
			}
			selection[toPosition] = selValue;
			super.notifyDataSetChanged();
		}
	}

	@Override
    public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
