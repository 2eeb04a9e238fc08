/*
 * Shows the children of one menu node as a list and turns a tapped child into a menu item for the
 * action listener to navigate to. Known item ids map to native browse items or the settings
 * screen. Other nodes become home, choice, play or go items depending on their data. In edit mode
 * taps do nothing, and on the home node drag and drop rewrites child weights and stores them in
 * the settings. The edit flag survives restores through the extra state and is reapplied by
 * rebuilding the adapter.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.settings.SqueezePreferences;
import de.lanvovik.android.squeezecommander.util.PlayerUtil;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

public final class MenuListFragment extends ListMenu {
	private MainMenuAdapter listAdapter;
	private boolean editMode = false;
	private de.lanvovik.android.squeezecommander.menu.MenuNode node;

    public MenuListFragment(Context context, Handler handler, MenuItem2 searchItem, de.lanvovik.android.squeezecommander.menu.MenuNode node) {
    	super(context, searchItem, handler);
    	this.node = node;
    	// The node id becomes the title, which isHomeNode compares with "home".
    	this.title = node.itemId;
	}

    @Override
	public final void loadContent() {
    	// A new adapter is built on each load so it picks up the current edit flag.
    	listAdapter = new MainMenuAdapter(this.context, node, editMode);
    	listAdapter.setListener(this);
    	this.listView.setAdapter(listAdapter);
	}

    @Override
    public final void release() {
    	super.release();
    	if (listAdapter!=null) {
    		// Detaching the listener stops the adapter from calling back into this released list.
    		listAdapter.setListener(null);
    	}
    }

    @Override
	public final void refreshContent() {
	}

    @Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

    	// In edit mode a tap does nothing.
    	if (!this.editMode) {
    		MenuItem2 menuItem = null;
    		de.lanvovik.android.squeezecommander.menu.MenuNode selectedItem = (de.lanvovik.android.squeezecommander.menu.MenuNode) parent.getItemAtPosition(position);
    		if (selectedItem!=null) {
    			// The branches are tested in order, so an item id match wins over children or
    			// commands. radios and music_services fall through to the later checks when no
    			// player is available.
    			if ("myMusicArtists".equals(selectedItem.itemId)) {
	    	    	menuItem = new NativeMenuItem(selectedItem.text, "artists", new String[0]);
	    		} else if ("myMusicAlbums".equals(selectedItem.itemId)) {
	    	    	menuItem = new NativeMenuItem(selectedItem.text, "albums", new String[0]);
	    		} else if ("myMusicGenres".equals(selectedItem.itemId)) {
	    	    	menuItem = new NativeMenuItem(selectedItem.text, "genres", new String[0]);
	    		} else if ("myMusicNewMusic".equals(selectedItem.itemId)) {
	    	    	menuItem = new NativeMenuItem(selectedItem.text, "newmusic", new String[0]);
	    		} else if ("myMusicMusicFolder".equals(selectedItem.itemId)) {
	    	    	menuItem = new NativeMenuItem(selectedItem.text, "musicfolder", new String[0]);
	    		} else if ("myMusicPlaylists".equals(selectedItem.itemId)) {
	    	    	menuItem = new NativeMenuItem(selectedItem.text, "playlists", new String[0]);
	    		} else if ("mergeSearch".equals(selectedItem.itemId)) {
					menuItem = new ValueMenuAction();
	    		} else if ("sqcmdrSettings".equals(selectedItem.itemId)) {
	    	        // Settings opens directly as an activity and leaves menuItem null, so nothing
	    	        // is navigated.
	    	        Intent settingsActivity = new Intent(this.context, SqueezePreferences.class);
	    	        this.context.startActivity(settingsActivity);
	    		} else if ("radios".equals(selectedItem.itemId) && PlayerUtil.isPlayerAvailable(SqueezeCommander.getCurrentServer())) {
					menuItem = new NativeMenuItem(selectedItem.text, "radios", new String[]{"radios"});
	    		} else if ("music_services".equals(selectedItem.itemId) && PlayerUtil.isPlayerAvailable(SqueezeCommander.getCurrentServer())) {
					menuItem = new NativeMenuItem(selectedItem.text, "radios", new String[]{"music_services"});
	    		} else if (selectedItem.hasChildren()) {
	    			menuItem = new HomeItem(selectedItem.itemId);
    				menuItem.requestRefresh();
	    		} else if (selectedItem.json!=null && selectedItem.json.has("choiceStrings")) {
	    			menuItem = new ServerActionItem(selectedItem.text, selectedItem.json);
	    		} else if (selectedItem.isItemPlay()) {
    				// Only the play, add and add-hold commands the node actually defines are
    				// attached as children.
    				menuItem = new MenuItem2(7, selectedItem.text);
    				for (String action: new String[] {
    						"play",
    						"add",
    						"add-hold"
    				}) {
    	    			if (selectedItem.getCommand(action)!=null) {
    	    				menuItem.putChild(action, MenuRequestBuilder.createAction(selectedItem.nextWindow, selectedItem.getCommand(action), selectedItem.getParams(action)));
    	    			}
    				}
	    		} else {
	    			JsonArray command = selectedItem.getCommand("go");
	    			JsonItem params = selectedItem.getParams("go");
	    			if (command!=null) {
	    				menuItem = MenuRequestBuilder.createBrowseAction(0, selectedItem.text, null, command, params);
	    			} else {
	    	    		// A node without a go command shows a short toast instead of navigating.
	    	    		Toast.makeText(this.context, R.string.EMPTY_MENU_NODE, Toast.LENGTH_SHORT).show();
	    	    	}
	    		}
	
	    		if (this.actionListener!=null && menuItem!=null) {
	    			// Items opened from the home list are marked for refresh before navigating.
	    			if (isHomeNode()) {
	    				menuItem.requestRefresh();
	    			}
	    			this.actionListener.navigate(menuItem);
	    		}
    		}
    	}

	}

	@Override
	public final String getItemName() {
		return this.node.text;
	}

	@Override
	public final void unload() {
		listAdapter.notifyDataSetChanged();
	}

	public final void toggleEditMode() {
		this.editMode = !this.editMode;

		// Rebuilding the adapter resets the list, so the first visible row is saved and restored
		// to keep the scroll position.
		int pos = this.listView.getFirstVisiblePosition();
		loadContent();
		this.listView.setSelection(pos);
	}

	@Override
	public final void drop(int fromPosition, int toPosition) {
		if (this.node!=null) {
			de.lanvovik.android.squeezecommander.menu.MenuNode node = this.node;
			if (fromPosition!=toPosition) {
				// The children list stays locked from removing the item until it is added back.
				synchronized(node.children) {
					de.lanvovik.android.squeezecommander.menu.MenuNode target = node.childAt(toPosition);
					// positions count listed children only, as childAt does
					de.lanvovik.android.squeezecommander.menu.MenuNode item = node.childAt(fromPosition);
					node.children.remove(item);
					Log.d("MenuNode", "Move from "+fromPosition+" ("+item+") to "+toPosition+" ("+target+")");
					int len = node.childCount();
					// The moved item takes the target's weight plus one, which is also saved; a
					// target weight of 5 gives the item 6.
					int newWeight = target.weight+1;
					item.weight = newWeight;
					SqueezeCommander.getSettings().setMenuWeight(SqueezeCommander.getInstance(), item.itemId, newWeight);
					// push the following nodes behind the moved one until the weights are ordered again
					for (int a=toPosition; a<len; a++) {
						de.lanvovik.android.squeezecommander.menu.MenuNode child = node.childAt(a);
						int oldWeight = child.weight;
						// Each child is raised to one above the last assigned weight. With
						// following weights 6, 7, 9 and new weight 6, they become 7 and 8 while 9
						// stays, and that first unchanged child ends the loop.
						while (child.weight<=newWeight) {
							Log.d("MenuNode", "Increasing weight for node "+child);
							child.weight++;
						}
						if (oldWeight!=child.weight) {
							newWeight = child.weight;
							SqueezeCommander.getSettings().setMenuWeight(SqueezeCommander.getInstance(), child.itemId, newWeight);
						} else {
							break;
						}
					}
					node.addChild(item);
				}
			}
			// The adapter is refreshed even when from and to are equal.
			this.listAdapter.notifyDataSetChanged();
		}
	}

	public final boolean isEditMode() {
		return editMode;
	}

	public final boolean isHomeNode() {
		return "home".equals(this.title);
	}

	@Override
	public final boolean isSearchable() {
		return isHomeNode();
	}

	@Override
	public final Object getExtraState() {
		// The edit flag is saved as a Boolean; setExtraState ignores anything else and keeps the
		// current flag.
		return new Boolean(this.editMode);
	}

	@Override
	public final void setExtraState(Object extraState) {
		if (extraState instanceof Boolean) {
			this.editMode = ((Boolean) extraState).booleanValue();
		}
	}

	@Override
	protected final boolean isTouchReorderEnabled() {
		// Reordering is limited to the node whose item id is home.
		return this.node!=null && "home".equals(this.node.itemId);
	}
}
