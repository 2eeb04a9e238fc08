package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.ParameterizedMenuAction;
import de.lanvovik.android.squeezecommander.mainmenu.SearchItem;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.format.json.model.JsonItem;

/**
 * @see BrowseAdapter
 */
public final class MenuItemAdapter extends BrowseAdapter {

	/**
	 * If true, items show their index instead of a disclosure icon.
	 */
	private boolean indexed;

	/**
	 * The menu category, used to pick the default icon of audio items.
	 */
	private String category;

	public MenuItemAdapter(Context context, LayoutInflater inflater,
			String category, boolean indexed) {
		super(context, inflater);

		this.indexed = indexed;
		this.category = category;
	}

	public final View bindView(JsonItem json, int position, View convertView,
                    ViewGroup parent) {
		BrowseItem itemView;

		if (convertView == null) {
			itemView = (BrowseItem) inflater.inflate(R.layout.listitem_default,
					parent, false);
		} else {
			itemView = (BrowseItem) convertView;
		}

		// The placeholder depends on indexed here, but it is forced on later when an image is
		// loaded.
		if (indexed) {
			itemView.setIconPlaceholder(true);
		} else {
			itemView.setIconPlaceholder(false);
		}

		itemView.clear();
		// The position serves as both tag and loading tag, so stale bitmaps are dropped after
		// recycling.
		itemView.setTag(position);

		if (json != null) {
			String itemName;
			String itemTitle;
			String itemText;
			String imageUrl;

			boolean nameAvailable;
			boolean titleAvailable;
			boolean textAvailable;

			itemName = json.getString("name");
			itemTitle = json.getString("title");
			itemText = json.getString("description");
			imageUrl = Helper.buildCoverUrl(
					SqueezeCommander.getCurrentServer(), json
							.getString("image"), null,
					AppSettings.smallCoverSize, AppSettings.smallCoverSize,
					false);

			// With a name, the name is the first line and title plus description form the second,
			// joined by a newline. Without a name, title and description take the two lines.
			nameAvailable = itemName != null && itemName.length() > 0;
			titleAvailable = itemTitle != null && itemTitle.length() > 0;
			textAvailable = itemText != null && itemText.length() > 0;

			/* Fill the item title and subtitle */
			if (nameAvailable) {
				itemView.setText(0, itemName);

				if (titleAvailable) {
					itemView.setText(
							1,
							itemTitle + (textAvailable ? "\n" + itemText : ""));
				} else {
					itemView.setText(1, itemText);
				}
			} else {
				itemView.setText(0, itemTitle);
				itemView.setText(1, itemText);
			}

			/* Load the image */
			if (imageUrl != null && imageUrl.length() > 0
					&& SqueezeCommander.getSettings().isShowCoverArtLists()) {
				// The fallback icons depend on type. An audio item gets the radio icon only in the
				// listed categories. Other types get no icon.
				itemView.setIconPlaceholder(true);
				CachedImageLoader.getInstance().load(itemView, imageUrl,
						SqueezeCommander.getSettings().downloadingCover,
						SqueezeCommander.getSettings().defaultCover, position,
						AppSettings.smallCoverSize, this);
			} else if (json != null
					&& "search".equals(json.getString("type"))) {
				itemView.setIconResource(R.drawable.homemenu_search);
			} else if (json != null
					&& "playlist".equals(json.getString("type"))) {
				itemView.setIconResource(R.drawable.homemenu_playlists);
			} else if (json != null
					&& "audio".equals(json.getString("type"))) {
				if ("local".equals(category)
						|| "music".equals(category)
						|| "talk".equals(category)
						|| "sports".equals(category)
						|| "world".equals(category)
						|| "search".equals(category)) {
					itemView.setIconResource(R.drawable.homemenu_radio);
				} else {
					itemView.setIconResource(R.drawable.defaultcover50);
				}
			}

			// The title is cleared first so a recycled view does not keep an old index.
			itemView.setTitle((CharSequence) null);

			if (indexed) {
				int index;

				// sqcmdrIdx counts from zero and is shown from one, so 0 shows "1". If it is
				// missing, -1 leaves the title empty.
				index = json.optInt("sqcmdrIdx", -1);

				if (index >= 0) {
					/* Show the index counting from one */
					itemView.setTitle(index + 1 + "");
				}
			} else {
				// The disclosure icon appears only when hasitems is 1. Setting null removes it
				// from recycled views.
				if (hasItems(json)) {
					itemView.setRightIcon(SqueezeCommander.getSettings().arrowRight);
                                } else {
					itemView.setRightIcon(null);
                                }
			}
		}

		return itemView;
	}

	/**
	 * Create a menu item for the specified item and its parent menu item.
	 *
	 * @param json
	 * @param menuItem
	 * @return
	 */
	public static MenuItem2 buildAction(JsonItem json, MenuItem2 menuItem) {
		// The result is null unless the parent is a SearchItem. The checks run in order: audio in
		// a window of type 1, then items with children, then other audio; anything else gets null.
		MenuItem2 item;

		if (menuItem instanceof SearchItem) {
			/* Assign some variables to simplify the following construction */
			SearchItem parent;
			String parentCommand;

			String itemId;
			String itemName;
			String itemType;
			String itemUrl;

			boolean album;
			boolean leaf;
			boolean audio;

			parent = (SearchItem) menuItem;
			parentCommand = parent.getFirstParam();

			itemId = json.getString("id");
			itemName = json.getString("name");
			itemType = json.getString("type");

			leaf = hasItems(json);
			audio = isAudio(json);

			album = "album".equals(itemType)
					|| "playlist".equals(itemType);

			itemUrl = Helper.buildCoverUrl(
					SqueezeCommander.getCurrentServer(),
					json.getString("image"), null, AppSettings.largeCoverSize,
					AppSettings.largeCoverSize, false);

			/* Playable or browsable */
			if (parent.getWindowType() == 1 && audio) {
				// Play mode 3 builds a link item instead of a play action.
				if (SqueezeCommander.getPlayMode() == 3) {
					item = buildLinkAction(json, menuItem);
				} else {
					int playlistIndex = json.optInt("sqcmdrIdx", -1);

					/*
					 * With a valid index start playback of the parent's play
					 * command at that index if the index support is enabled
					 */
					if (playlistIndex >= 0
							&& SqueezeCommander.getPlayMode() == 0
							&& parent != null
							&& parent.getChild("play") instanceof ParameterizedMenuAction
							&& SqueezeCommander.getSettings()
									.isPlayOtherTracks()) {
						/* Pass the query between +shuffle 0 and +playlist index */
						ParameterizedMenuAction wrapper;

						// The commands run in this order: shuffle 0, the parent's play commands,
						// then playlist index N. For example, sqcmdrIdx 4 ends with {"playlist",
						// "index", "4"}.
						wrapper = new ParameterizedMenuAction();

						wrapper.addParams(new String[] { "playlist",
								"shuffle", 0 + "" });
						wrapper.addParams(parent.getChild("play")
								.getCommands());
						wrapper.addParams(new String[] { "playlist",
								"index", playlistIndex + "" });

						item = wrapper;
					} else {
						// The play mode is passed as the action code: 1 adds, 2 inserts, any
						// other value loads.
						item = buildPlayAction(
								SqueezeCommander.getPlayMode(),
								parent.getFirstParam(), itemId);
					}
				}
			} else if (leaf) {
				// Album and playlist types pass 1, others 0. The child request is item_id with the
				// item's id.
				item = new SearchItem(itemName, parent.getFirstParam(), album ? 1
						: 0, itemUrl, new String[] { "item_id:"
						+ json.getString("id") });

				addPlaybackActions((MenuItem2) item, parentCommand, itemId);
			} else if (audio) {
				item = buildLinkAction(json, menuItem);
			} else {
				item = null;
			}
		} else {
			item = null;
		}

		return item;
	}

	private static void addPlaybackActions(MenuItem2 parent,
			String parentCommand, String itemId) {
		// play-shuffled runs clear, then shuffle 1, then the same load command as play.
		parent.putChild("play", buildPlayAction(0, parentCommand, itemId));
		parent.putChild("play-shuffled", new ParameterizedMenuAction(null,
				new String[] { "playlist", "clear" }, new String[] {
						"playlist", "shuffle", 1 + "" },
				buildPlayAction(0, parentCommand, itemId)
						.getCommands()));
		parent.putChild("add", buildPlayAction(1, parentCommand, itemId));
		parent.putChild("add-hold",
				buildPlayAction(2, parentCommand, itemId));
	}

	/**
	 * Returns a menu item with playback actions for the specified audio item,
	 * or null if the item is no audio item or the parent is no
	 * {@link SearchItem}.
	 *
	 * @param json
	 * @param menuItem
	 * @return
	 */
	public static MenuItem2 buildLinkAction(JsonItem json, MenuItem2 menuItem) {
		MenuItem2 wrapper = null;

		if (menuItem instanceof SearchItem) {
			/* Assign some variables to simplify the following construction */
			SearchItem parent = (SearchItem) menuItem;

			boolean audio = isAudio(json);

			if (audio) {
				String itemName = json.getString("name");
				// A link with children stays browsable. Any other audio item becomes a plain
				// MenuItem2 with playback actions only.
				String parentCommand = parent.getFirstParam();

				if (hasItems(json)
						&& "link".equals(json.getString("type"))) {
					/* Create a browsable item for links with items */
					wrapper = new SearchItem(itemName,
							parentCommand, new String[] { "item_id:"
							+ json.getString("id") });
				} else {
					wrapper = new MenuItem2(7, itemName, (byte) 0);
				}

				addPlaybackActions(wrapper, parent.getFirstParam(), json.getString("id"));
			}
		}

		return wrapper;
	}

	private static ParameterizedMenuAction buildPlayAction(int action,
			String parentCommand, String itemId) {
		ParameterizedMenuAction wrappedAction;

		String command = "load";

		if (action == 1) {
			command = "add";
		} else if (action == 2) {
			command = "insert";
		}

		wrappedAction = new ParameterizedMenuAction();

		// For example, parent command "x", id "a.1" and action 1 give {"x", "playlist", "add",
		// "item_id:a.1"}.
		wrappedAction.addParams(new String[] { parentCommand,
				"playlist", command, "item_id:" + itemId });

		return wrappedAction;
	}

	private static boolean isAudio(JsonItem json) {
		// A null json or any value other than 1 counts as false. hasItems follows the same rule.
		return json != null && json.getInt("isaudio") == 1;
	}

	private static boolean hasItems(JsonItem json) {
		return json != null && json.getInt("hasitems") == 1;
	}

}
