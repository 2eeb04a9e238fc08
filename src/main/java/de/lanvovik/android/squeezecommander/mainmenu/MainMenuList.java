/*
 * Shows a browse list for a single menu item and picks a data loader from the item's type code: 4
 * reads stored result data, 9 reads choice data, 10 talks to the server named by a
 * RegisterCommand, and any other type sends commands to the current player. The loader is wrapped
 * in DefaultBrowseMenu and kept across recreation through getExtraState and setExtraState.
 * loadContent must run before setActionListener, which starts the load.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.loader.ChoiceLoader;
import de.lanvovik.android.squeezecommander.loader.DirectLoader;
import de.lanvovik.android.squeezecommander.loader.ItemListLoader;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.loader.ResultLoader;

public final class MainMenuList extends ListMenu {

	public MainMenuList(Context context, Handler handler, MenuItem2 item) {
		super(context, item, handler);
	}

	private MenuAdapterBase loader;
	
	@Override
	public void loadContent() {
		// The loader is built only when setExtraState has not already restored one; the adapter
		// below is still created each time.
		if (!(loader!=null)) {
			ItemListLoader loader=null;
			
			if (menuItem.getType()==4) {
				 loader = new ResultLoader(this.handler,
						((DataMenuItem)menuItem).getData(),
						"item_loop",
						"count");				
			} else if (menuItem.getType()==9) {
				 loader = new ChoiceLoader(this.handler, ((ServerActionItem)menuItem).getData());				
			} else if (menuItem.getType()==10) {
				  
				final RegisterCommand regCommand = (RegisterCommand) menuItem;
			    final String label = regCommand.getLabel();
			    // The label and count go to findServer, which picks the server this command is
			    // sent to.
			    final int count = regCommand.getCount();
				
				 loader = new DirectLoader(
						this.handler, SqueezeCommander.findServer(label, count),
						menuItem.getCommands(), menuItem.getParams(),
						"item_loop",
						"count");
			} else {
				loader=new DirectLoader(
					this.handler,
					SqueezeCommander.getCurrentPlayer(),
					menuItem.getCommands(),
					menuItem.getParams(),
					"item_loop",
					"count");
			}
			// The scroll flag is consumed here, so it is read only by the first loader this list
			// builds.
			loader.setActive(consumeScrollFlag());
			this.loader = new DefaultBrowseMenu(handler, loader, loadStateListener, menuItem);
		}
		
		adapter = new BrowseAdapter(context,this.handler,this.loader);
		listView.setAdapter(adapter);
	}

	@Override
	public void refreshContent() {
		if (loader!=null) {
			loader.unload();
		}
	}
	
	@Override
	public void setActionListener(MenuView listener) {
		super.setActionListener(listener);
		if (
				(menuItem.getCommands()==null && menuItem.getParams()==null)
				==false
				) {
			// Items with neither commands nor params are not loaded here.
			loader.load();
		}
	}

	@Override
	public void unload() {
		// do nothing
	}
	
	@Override
	public Object getExtraState() {
		// The listener is removed before the loader is handed out, so the kept loader stops
		// reporting to this list.
		loader.setListener((LoadListener) null);
		return loader;
	}
	
	@Override
	public void setExtraState(Object extra) {
		if (extra instanceof MenuAdapterBase) {
			loader=(MenuAdapterBase) extra;
		}
	}
}
