/*
 * Builds and queries the menu tree. fromJson turns a server item into a node, and addChild files
 * it among its siblings by weight or swaps out a node with the same itemId; findById and
 * removeChild walk the tree depth first. childCount and childAt hide collapsible nodes that have
 * nothing to show, and both use the same test, so an index below childCount is valid for childAt.
 * Actions are JSON objects looked up by action id for their cmd array and params. Recursive calls
 * lock a child's list while the parent's list is still locked.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.HomeMenu;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Node of the menu tree. Children stay ordered by weight, and every access to the children list
 * synchronizes on that list.
 */
public final class MenuNode implements Serializable
{
   // Member Variables
   private MenuNode parent = null;
   
	/**
	 * Must be non-null for nodes in a tree, since addChild, removeChild and findById call equals
	 * on it.
	 */
	public String itemId;
	/**
	 * The itemId of the parent the item belongs under, such as "home" for settings; addChild
	 * itself never checks it.
	 */
	public String node;
	/**
	 * Sort key among siblings, lower first.
	 */
	public int weight;
	public String text;
	/**
	 * Raw list of MenuNode objects; it is also the lock for every access to it.
	 */
	public ArrayList children = new ArrayList();
	/**
	 * Private and false unless set, as createRootMenu does for extras.
	 */
	private boolean collapsible = false;
   // extended
	public String nextWindow;
	private String style;
	/**
	 * Maps an action id to an action object holding cmd and params; null when the item has none.
	 */
	private JsonItem actions;
	public String iconId;
	public JsonItem input;
	/**
	 * The whole item the node was built from, kept alongside the extracted fields.
	 */
	public JsonItem json;
	
	public int rank;
	public String initialText;

	/**
	 * Short form for the fixed entries, with no window, actions, style, icon, input or json.
	 */
	private MenuNode(String itemId, String node, int weight, String text)
	{
	   this(itemId, node, weight, text, null, null, null, null, null, null);
	}
	
	/**
	 * initialText is copied from the input object's "initialText" entry and is null when there is
	 * no input.
	 */
	private MenuNode(String itemId, String node, int weight, String text,
			String nextWindow, JsonItem actions, String style, String iconId, JsonItem input, JsonItem json)
	{
		this.itemId = itemId;
		this.node = node;
		this.weight = weight;
		this.text = text;

		// extended 
		this.nextWindow = nextWindow;
		this.actions = actions;
		this.style = style;
		this.iconId = iconId;
		this.input = input;
		this.json = json;
		if(input == null)
		{
		   initialText = null;
		}
		else
		{
		   initialText = input.getString("initialText");
		}
	}

	/**
	 * Null is ignored. A child whose itemId is already present replaces that entry in place and
	 * keeps its position. Otherwise the child goes before the first child of equal or higher
	 * weight. Example: with weights 1, 2, 1000, a new weight 2 lands at index 1, ahead of the
	 * existing 2.
	 */
	public final void addChild(MenuNode newChild)
	{
		if (newChild != null)
		{
			synchronized (children)
			{
				int indexToReplace = -1;
				int insertPos = 0;
				// The loop breaks at the first itemId match, so insertPos counts only when no
				// match exists.
				for (int n = 0; n < children.size(); n++)
				{
					MenuNode item = (MenuNode) children.get(n);
					// The match is by itemId alone, so a child sent again with a new weight keeps
					// its old position.
					if (item.itemId.equals(newChild.itemId))
					{
						indexToReplace = n;
						break;
					}
					// Counting smaller weights gives the right position only while the list is
					// already sorted by weight.
					if (item.weight < newChild.weight)
					{
						insertPos++;
					}
				}
				if (indexToReplace >= 0)
				{
					children.set(indexToReplace, newChild);
				}
				else
				{
					// On an empty list insertPos is 0, so the first child simply goes to the
					// front.
					children.add(insertPos, newChild);
				}
			}
		}
	}

	// entfernt ein Kind mit der gegebenen id
	public final boolean removeChild(String itemId)
	{
		// True if a node was removed anywhere below this one; this node itself is never removed,
		// even when its own itemId matches.
		boolean result = false;
		synchronized (children)
		{
			// The loop ends after the first removal here or in any descendant, so only the first
			// match in depth-first order is removed.
			for (Iterator ci = children.iterator(); !result && ci.hasNext();)
			{
				MenuNode child = (MenuNode) ci.next();
				if (child.itemId.equals(itemId))
				{
					// Removal goes through the iterator, which ArrayList allows during iteration.
					ci.remove();
					result = true;
				}
				else
				{
					// The recursive call locks the child's list while this list is still locked.
					result = child.removeChild(itemId);
				}
			}
		}
		return result;
	}

	@Override
	public final String toString()
	{
		StringBuilder result = new StringBuilder();
		// Prints the whole subtree recursively, e.g. "i=home,n=null,w=0,c=[...]".
		result.append("i=" + itemId + ",n=" + node + ",w=" + weight + ",c=[");
		// Keeps the separator off the front: two children give "c=[x, y]".
		boolean first = true;
		synchronized (children)
		{
			for (Iterator ci = children.iterator(); ci.hasNext();)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					result.append(", ");
				}
				MenuNode child = (MenuNode) ci.next();
				result.append(child.toString());
			}
		}
		result.append("]");
		return result.toString();
	}

	public static MenuNode fromJson(JsonItem json)
	{
	   MenuNode result = null;
		// Returns null for null json or json without both "id" and "node". The caller gets
		// whatever HomeMenu.prepareMenuItem returns.
		if ((json != null) && (json.has("id")) && (json.has("node")))
		{
		   // The icon id comes from the nested "window" object and is null without one.
		   JsonItem window = json.getObject("window");
		   String iconId = (window != null) ? window.getString("icon-id") : null;
			// Like every entry from createRootMenu, the node passes through
			// HomeMenu.prepareMenuItem before it is returned.
			result = HomeMenu.prepareMenuItem(new MenuNode(json.getString("id"), // itemId
					json.getString("node"), // node
					json.getInt("weight"), // weight
					json.getString("text"), json.getString("nextWindow"), // nextWindow
					json.getObject("actions"), // actions
					json.getString("style"), // style
					iconId, // iconId
					json.getObject("input"), // input
					json)); // the original JsonItem
		}
		return result;
	}

	public final MenuNode findById(String itemId)
	{
		// Depth-first search that checks this node first and returns the first match, or null.
		MenuNode result = null;
		// A null argument matches no node, since equals(null) is false.
		if (this.itemId.equals(itemId))
		{
			result = this;
		}
		else
		{
			synchronized (children)
			{
				for (Iterator ci = children.iterator(); ci.hasNext();)
				{
					MenuNode item = (MenuNode) ci.next();
					result = item.findById(itemId);
					if (result != null)
					{
						break;
					}
				}
			}
		}
		return result;
	}

	// ----------
	// Für Aktionen
	public final boolean isItemPlay()
	{
	   // Exact, case-sensitive comparison; a null style gives false.
	   return "itemplay".equals(style);
	}

	private JsonItem lookupAction(String actionId)
	{
	    // Null when the item has no actions or actionId is null.
	    return ((actions != null) && (actionId != null)) ? actions.getObject(actionId) : null;
	}

	public final JsonArray getCommand(String actionId)
	{
	    JsonItem json = lookupAction(actionId);
	    // Null when the item has no action with that id.
	    return (json != null) ? json.getArray("cmd") : null; 			
	}
	
	public final JsonItem getParams(String actionId)
	{
	    JsonItem action = lookupAction(actionId);
	    return ((action != null) && (action != null)) ? action.getObject("params") : null;
	}

	// ----------
	// Children

	public final MenuNode childAt(int index)
	{
		// The index counts only listed children, using the same filter as childCount. An index
		// beyond them gives null.
		synchronized (children)
		{
			// Example: after createRootMenu, extras has no children, no style and no actions, so
			// index 0 of home is mergeSearch and index 1 is settings.
			int pos = index;
			MenuNode result = null;
			for (Iterator iterator = children.iterator(); iterator.hasNext();)
			{
				MenuNode child = (MenuNode) iterator.next();

				// don't list collapsible items that are empty
				if (!child.collapsible || child.hasChildren() || child.isItemPlay() || child.actions != null)
				{
					if (pos == 0)
					{
						result = child;
						break;
					}
					// Only listed children use up the index; hidden ones are passed over.
					pos--;
				}
			}
			return result;
		}
	}

	public final int childCount()
	{
		// hasChildren recurses through this count, so a collapsible child holding only empty
		// collapsible children is not listed either.
		int result = 0;

		// Example: after createRootMenu, home holds three children but counts 2, because extras is
		// hidden.
		synchronized (children)
		{
			for (Iterator iterator = children.iterator(); iterator.hasNext();)
			{
				MenuNode child = (MenuNode) iterator.next();

				// don't list collapsible items that are empty
				if (!child.collapsible || child.hasChildren() || child.isItemPlay() || child.actions != null)
				{
					result++;
				}
			}
		}
		return result;
	}

	public final boolean hasChildren()
	{
		// Counts only listed children, so a node whose children are all hidden reports false.
		return childCount() > 0;
	}

	/**
	 * Creates the main menu with its basic entries.
	 */
	public static MenuNode createRootMenu()
	{
		// The root has no parent node and weight 0.
		MenuNode rootMenu = HomeMenu.prepareMenuItem(new MenuNode("home", null, 0, Strings.getString(R.string.HOMEMENU)));

		// Settings-Item
		MenuNode settingsItem = HomeMenu.prepareMenuItem(new MenuNode("settings", "home", 1000, Strings.getString(R.string.SETTINGS)));
		rootMenu.addChild(settingsItem);

		// Extras (collapsible, i.e. will only by shown if it has any children)
		MenuNode extrasItem = HomeMenu.prepareMenuItem(new MenuNode("extras", "home", 900, Strings.getString(R.string.PLUGINS)));
		// Set after construction, so extras stays hidden until something is added beneath it.
		extrasItem.collapsible = true;
		rootMenu.addChild(extrasItem);

		// Search
		MenuNode searchItem = HomeMenu.prepareMenuItem(new MenuNode("mergeSearch", "home", 999, Strings.getString(R.string.SEARCH)));
		rootMenu.addChild(searchItem);

		// Weight decides order, not call order: home lists extras (900), mergeSearch (999),
		// settings (1000).
		settingsItem.addChild(HomeMenu.prepareMenuItem(new MenuNode("sqcmdrSettings", "settings", 1, Strings.getString(R.string.SQCMDR_SETTINGS))));
		settingsItem.addChild(HomeMenu.prepareMenuItem(new MenuNode("playerSettings", "settings", 2, Strings.getString(R.string.PLAYER_SETTINGS))));
		settingsItem.addChild(HomeMenu.prepareMenuItem(new MenuNode("advancedSettings", "settings", 1000, Strings.getString(R.string.ADVANCED_SETTINGS_LONG))));

		return rootMenu;
	}
	
	
	/**
	 * Builds a menu item for tuning in a URL from a fixed JSON description.
	 * 
	 * @return the menu item, or null if it could not be built
	 */
	 public static MenuNode createSampleMenuItem() {
	      
	      // JSON description of the tune-in-URL menu item
	      JsonItem itemJson = null;
      // Each call builds a new node from the same text; nothing is kept between calls.
      MenuNode item = null;
      // Any parsing exception is printed and null is returned. fromJson may also return null.
      try {
         itemJson = new JsonItem("{\"id\":\"tuneInUrl\",\"node\":\"radios\",\"text\":\"Tune in URL\",\"input\":{\"len\":3,\"title\":\"URL\",\"initialText\"=\"http://\"},\"nextWindow\":\"nowPlaying\",\"weight\":1000,\"actions\":{\"do\":{\"cmd\":[\"playlist\",\"play\"],\"params\":{\"search\":\"__INPUT__\"}}}}");
         item = MenuNode.fromJson(itemJson);         
      } catch (Exception e) {
         e.printStackTrace();
      }
	    return item;	    
	  }

}
