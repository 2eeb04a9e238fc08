/*
 * Turns the rows of a MenuAdapterBase model into list views and tap commands. getItemViewType
 * sorts each row into one of 16 numbered types. getView, commandAt and moreCommandAt all switch on
 * those same numbers, so a change to the numbering must be made in all four. Cursor rows and some
 * JSON rows are handed to per-category delegate adapters, which are created lazily on first use
 * and then reused. Text and search input rows keep an InputTextWatcher in their view tags, and the
 * static submit helpers read it back to build the command they pass to the listener.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.lanvovik.android.commons.widgets.ImprovedSeekBar;
import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.browse.AlbumAdapter;
import de.lanvovik.android.squeezecommander.browse.ArtflowAdapter;
import de.lanvovik.android.squeezecommander.browse.GenreAdapter;
import de.lanvovik.android.squeezecommander.browse.BrowseItemAdapter;
import de.lanvovik.android.squeezecommander.browse.IconItemAdapter;
import de.lanvovik.android.squeezecommander.browse.ItemCursorAdapter;
import de.lanvovik.android.squeezecommander.browse.MenuItemAdapter;
import de.lanvovik.android.squeezecommander.browse.MusicFolderAdapter;
import de.lanvovik.android.squeezecommander.browse.PlaylistAdapter;
import de.lanvovik.android.squeezecommander.browse.SearchInputAdapter;
import de.lanvovik.android.squeezecommander.browse.TracksAdapter;
import de.lanvovik.android.squeezecommander.browse.YearAdapter;
import de.lanvovik.android.squeezecommander.callbacks.MenuItemListener;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.PlayerUtil;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.format.json.model.JsonItem;

public class BrowseAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * The model supplies the items, sections, title, keywords and rootNode. The inflater starts
	 * null and is created by the first getView call.
	 */
	protected Context context;
    protected LayoutInflater inflater;
    protected MenuAdapterBase model;

	private Handler handler;

	/**
	 * Each delegate field below is filled on first demand by viewForType or a getter and then
	 * reused. Options passed at construction, such as the enabled or root-level flags, stay fixed
	 * after that.
	 */
	private ArtflowAdapter artflowView;

	private AlbumAdapter albumView;

	private GenreAdapter genreView;

	protected TracksAdapter trackView;

    /**
     * Receives the commands built by the submit helpers. After release it is null, and both
     * helpers then return false without sending anything.
     */
    MenuItemListener listener;

    private MusicFolderAdapter musicFolderView;

    private PlaylistAdapter playlistView;

    private YearAdapter yearView;

    private IconItemAdapter radioView;
    private SearchInputAdapter searchInputView;

    private BrowseItemAdapter browseView;

	private MenuItemAdapter searchView;

    /**
     * Sends the command of a text input item ("do" or "go" action) with the entered text.
     */
    static boolean submitTextInput(BrowseAdapter adapter, View view) {
        // The view's tag holds the InputTextWatcher attached in getView type 8, and its form is
        // the JSON item bound to that row.
        if (adapter.listener != null && view != null) {
            InputTextWatcher watcher = (InputTextWatcher) view.getTag();
            if (watcher != null) {
                // The form's "do" action is preferred. "go" is used only when no "do" command can
                // be built.
                MenuItem2 command = MenuItemHelper.createActionItem(null, watcher.form, "do");
                if (command == null) {
                    command = MenuItemHelper.createActionItem(null, watcher.form, "go");
                }
                if (command != null) {
                    // Under a RegisterCommand root, the new command is rewrapped so it keeps the
                    // parent's label and count while taking the subtitle, commands and params of
                    // the built command.
                    if (adapter.model != null && adapter.model.rootNode instanceof RegisterCommand) {
                        RegisterCommand parent = (RegisterCommand) adapter.model.rootNode;
                        command = new RegisterCommand(parent.getLabel(), parent.getCount(), command.getSubtitle(), command.getCommands(), command.getParams());
                    }
                    JsonItem inputItem = watcher.form.getObject("input");
                    // The submitted text is read from the form's input object under "initialText",
                    // not from the EditText.
                    String text = inputItem.getString("initialText");
                    command.setInput(text);
                    int minLength = inputItem.getInt("len");
                    Log.d("MetaAdapter", "Minimum text input len=" + minLength);
                    // "len" is the minimum length. For example, with len 3 the text "ab" only
                    // shows a toast and the listener is not called.
                    if (text.length() >= minLength) {
                        adapter.listener.onMenuItem(command);
                    } else {
                        Toast.makeText(adapter.context,
                                Strings.getFormattedString(R.string.ENTER_AT_LEAST_N_CHARACTERS, Integer.valueOf(minLength)),
                                Toast.LENGTH_SHORT).show();
                    }
                    // True is returned whenever a command was found, even when it was rejected for
                    // being too short, so the caller treats the event as handled.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a search request for the entered text (at least 3 characters).
     */
    static boolean submitSearchInput(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && view != null) {
            InputTextWatcher watcher = (InputTextWatcher) view.getTag();
            // This only applies when the root is a SearchItem, because the search token is taken
            // from the root.
            if (watcher != null && adapter.model.rootNode instanceof SearchItem) {
                JsonItem form = watcher.form;
                form.getString("name");
                String id = form.getString("id");
                String token = ((SearchItem) adapter.model.rootNode).getFirstParam();
                String text = form.getString("initialText");
                // The search command carries the form's name, the root's token and a single param
                // "item_id:<id>".
                MenuItem2 command = new SearchItem(form.getString("name"), token, new String[] { "item_id:" + id });
                command.setInput(text);
                // The minimum length is fixed at 3 here, unlike the per-item "len" used for text
                // input.
                if (text.length() >= 3) {
                    adapter.listener.onMenuItem(command);
                } else {
                    Toast.makeText(adapter.context,
                            Strings.getFormattedString(R.string.ENTER_AT_LEAST_N_CHARACTERS, Integer.valueOf(3)),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

	public BrowseAdapter(Context context, Handler handler, MenuAdapterBase adapterBase) {
		this.context = context;
		this.handler = handler;
        this.model = adapterBase;
        // The observer wraps this adapter, and release later unregisters observers from the model.
        adapterBase.registerObserver(new AdapterObserver(this));
	}

	@Override
	public int getCount() {
        return model.getCount();
	}

	@Override
	public Object getItem(int position) {
        return model.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private ItemCursorAdapter viewForCursor(final Cursor cursor) {
		// Column 1 of a cursor row holds its view type, which viewForType maps to a delegate.
		int viewType = cursor.getInt(1);
		return viewForType(viewType);
	}

	private ItemCursorAdapter viewForType(int viewType) {
		ItemCursorAdapter delegate = null;

		// Types 0/4, 1/5, 2/6 and 3/7 each share one delegate, and types 8 to 12 each have their
		// own. Any other value returns null, and getView then returns a null view for that row.
		switch (viewType) {
		case 0:
        case 4:
			if (artflowView == null) {
				artflowView = new ArtflowAdapter(context, inflater, model.getKeywords());
			}
			delegate = artflowView;
			break;
		case 1:
        case 5:
			if (albumView == null) {
				albumView = new AlbumAdapter(context, inflater, model.getKeywords());
			}
			delegate = albumView;
			break;
		case 2:
        case 6:
			if (genreView == null) {
				genreView = new GenreAdapter(context, inflater, model.getKeywords());
			}
			delegate = genreView;
			break;
		case 3:
        case 7:
            delegate = getTrackView();
			break;
		case 8:
			if (musicFolderView == null) {
                musicFolderView = new MusicFolderAdapter(context, inflater, model.getKeywords());
                // The music folder delegate is enabled only below the root level. This is decided
                // once, when the delegate is created.
                musicFolderView.setEnabled(!isRootLevel());
			}
			delegate = musicFolderView;
			break;
        case 9:
            if (playlistView == null) {
                playlistView = new PlaylistAdapter(context, inflater, model.getKeywords());
            }
            delegate = playlistView;
            break;
        case 10:
            if (radioView == null) {
                radioView = new IconItemAdapter(context, inflater, model.getKeywords());
            }
            delegate = radioView;
            break;
        case 11:
            if (searchInputView== null) {
                // The search input delegate receives the listener instead of the keywords. It
                // keeps whatever listener was set when it was first created.
                searchInputView = new SearchInputAdapter(context, inflater, listener);
            }
            delegate = searchInputView;
            break;
        case 12:
            if (yearView == null) {
                yearView = new YearAdapter(context, inflater, model.getKeywords());
            }
            delegate = yearView;
            break;
		}
		return delegate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

        // The inflater is created lazily here, and delegates created after this point receive the
        // same instance.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        Object obj = getItem(position);

		switch (getItemViewType(position)) {

		// A null item is shown as a loading placeholder numbered from 1. For example, position 4
		// shows "5. " followed by the loading string.
		case 0:
			BrowseItem label = null;
			if (convertView == null) {
				label = (BrowseItem) inflater.inflate(R.layout.listitem_default, parent, false);
				label.setIconPlaceholder(false);
				label.setIcon((Bitmap) null);
				result = label;
			} else {
				label = (BrowseItem) convertView;
				result = label;
			}
			label.setText(0, (position +1)+". "+Strings.getString(R.string.LOADING));
			break;
		case 1:
		case 12:
            JsonItem item = (JsonItem) obj;

            // JSON rows of types 1 and 12 are bound by the playlist delegate together with the
            // model's current item.
            result = getPlaylistView().bindItemView(model.getCurrentItem(), item, position, convertView, parent);
            break;

		case 2:
        case 15:
			Cursor cursor = (Cursor) obj;
			// Cursor rows of types 2 and 15 are bound by the delegate chosen from the cursor's own
			// type column.
			ItemCursorAdapter delegate = viewForCursor(cursor);
			if (delegate != null) {
				result = delegate.bindView(cursor, position, convertView, parent);
			}
			break;

		case 3:
			final MenuLabel divider = (MenuLabel) obj;
			TextView viev;
			if (convertView == null) {
				viev = (TextView) LayoutInflater.from(context).inflate(R.layout.menu_albumplaylist_divider, null, false);
			} else {
				viev = (TextView) convertView;
			}
			viev.setText(divider.label);
			result = viev;
			break;
		case 4:
			MenuKey header = (MenuKey) obj;
			if (convertView == null) {
				result = LayoutInflater.from(context).inflate(R.layout.menu_albumplaylist_header, null, false);
			} else {
				result = convertView;
			}
			String newKey = header.key;
			// The header's tag remembers the cover key last requested, so the cover is loaded
			// again only when the key changes. A recycled header with the same key skips the load.
			String currentKey = (String) result.getTag();
			ImageView cover = (ImageView) result.findViewById(R.id.cover);
			if ((newKey != null) && (newKey.length() > 0) && SqueezeCommander.getSettings().isShowCoverArtLists()) {
				if (!newKey.equals(currentKey)) {
					result.setTag(newKey);
					CachedImageLoader.getInstance().load(cover, newKey, AppSettings.smallCoverSize, new BitmapViewCallback(BrowseAdapter.this));
				}
				cover.setOnClickListener(new MoreClickListener(BrowseAdapter.this));
			} else {
				// The cover is hidden when there is no key or when cover art in lists is turned
				// off in the settings.
				cover.setVisibility(View.GONE);
			}
			TextView actionView = (TextView) result.findViewById(R.id.all_action);
            String actionLabel = Helper.currentActionLabel();
            // A positive load state is appended to the label, e.g. label "X" with load state 2
            // gives "X (2)". This does not happen in play mode 3.
            if ((model.getLoadState() > 0) && (SqueezeCommander.getPlayMode() != 3)) {
                actionLabel = actionLabel+" ("+model.getLoadState() +")";
			}
			actionView.setText(actionLabel);
			CheckBox shuffle = (CheckBox) result.findViewById(R.id.shuffle);
			// The shuffle checkbox is shown only in play mode 0, and its checked state mirrors
			// isPlayShuffled.
			if (SqueezeCommander.getPlayMode() == 0) {
				shuffle.setChecked(SqueezeCommander.isPlayShuffled());
				shuffle.setVisibility(View.VISIBLE);
			} else {
				shuffle.setVisibility(View.GONE);
			}
			shuffle.setOnClickListener(new ShuffleToggleClickListener(BrowseAdapter.this));
			break;
		case 5:
            LabelHolder holder = (LabelHolder) obj;
			TextView view;
			if (convertView == null) {
				view = (TextView) inflater.inflate(R.layout.menu_textarea, parent, false);
			} else {
				view = (TextView) convertView;
			}
			// Literal backslash-n sequences in the label are turned into real line breaks.
			view.setText(holder.label.replace("\\n", "\n"));
			result = view;
			break;
		case 6:
            IndexedLabel indexed = (IndexedLabel) obj;
			BrowseItem menuItem;
			if (convertView == null) {
				menuItem = (BrowseItem) inflater.inflate(R.layout.listitem_default, parent, false);
				menuItem.setIconPlaceholder(false);
				menuItem.setIcon((Bitmap) null);
				result = menuItem;
			} else {
				menuItem = (BrowseItem) convertView;
				result = menuItem;
			}
			menuItem.setText(0, indexed.label);
			break;
		case 7:
            MenuEntry menuEntry = (MenuEntry) obj;
			BrowseItem dl = null;
			if (convertView == null) {
				dl = (BrowseItem) inflater.inflate(R.layout.listitem_default, parent, false);
				dl.setIconPlaceholder(false);
				result = dl;
			} else {
				dl = (BrowseItem) convertView;
				result = dl;
			}
			dl.setText(0, menuEntry.label);
			// The icon comes from the entry's menuId resource.
			dl.setIconResource(menuEntry.menuId);
			break;
        case 8:
            item = (JsonItem) obj;
            if (convertView == null) {
                result = inflater.inflate(R.layout.listitem_textinput, parent, false);
            } else {
                result = convertView;
            }
            TextView text = (TextView) result.findViewById(R.id.title);
            EditText input = (EditText) result.findViewById(R.id.textinput);
            ImageButton go = (ImageButton) result.findViewById(R.id.go);

            // A recycled row keeps its watcher, so only the form is repointed to the new item.
            // This stops a second text listener from being added. The go button gets the same
            // watcher so either view can be passed to submitTextInput.
            InputTextWatcher watcher = (InputTextWatcher) input.getTag();
            if (watcher != null) {
                watcher.form = item;
            } else {
                watcher = new InputTextWatcher(item);
                input.addTextChangedListener(watcher);
                input.setTag(watcher);
                go.setTag(watcher);
            }

            text.setText(item.getString("text"));
            JsonItem inputItem = item.getObject("input");
            // The hint is the input object's "title" if present, otherwise "...".
            if ((inputItem != null) && inputItem.has("title")) {
                input.setHint(inputItem.getString("title"));
            } else {
                input.setHint("...");
            }
            input.setText(inputItem.getString("initialText"));

            input.setOnEditorActionListener(new TextInputEditorListener(this));
            go.setOnClickListener(new TextInputClickListener(this));
            break;

		case 9:
            item = (JsonItem) obj;
            if (convertView == null) {
                result = inflater.inflate(R.layout.listitem_checkbox, parent, false);
            } else {
                result = convertView;
            }
            BrowseItem checkbox = (BrowseItem) result.findViewById(R.id.browseitem);
            ToggleButton toggleButton = (ToggleButton) result.findViewById(R.id.checkbox);
            checkbox.setIconPlaceholder(false);
            checkbox.setIcon((Bitmap) null);
            checkbox.setText(0, item.getString("text"));
            // The toggle is checked only when "checkbox" equals 1. Both the toggle and the row
            // label get listeners that receive the same toggle and item.
            toggleButton.setChecked(item.getInt("checkbox") == 1);
            toggleButton.setOnClickListener(new CheckboxClickListener(this, toggleButton, item));
            checkbox.setOnClickListener(new ToggleClickListener(this, toggleButton, item));
            break;

		case 10:
            item = (JsonItem) obj;
            if (convertView == null) {
                result = inflater.inflate(R.layout.listitem_radiobutton, parent, false);
            } else {
                result = convertView;
            }
            BrowseItem radio = (BrowseItem) result.findViewById(R.id.browseitem);
            RadioButton radioButton = (RadioButton) result.findViewById(R.id.radio_button);
            radio.setIconPlaceholder(false);
            radio.setIcon((Bitmap) null);
            radio.setText(0, item.getString("text"));
            // The button is checked only when "radio" equals 1. Both the button and the whole row
            // get listeners that know the position.
            radioButton.setChecked(item.getInt("radio") == 1);

            radioButton.setOnClickListener(new RadioItemTapListener(this, position, item));
            result.setOnClickListener(new RadioItemClickListener(this, position, item));

            break;
        case 11:
            item = (JsonItem) obj;
            if (convertView == null) {
                result = inflater.inflate(R.layout.listitem_slider, parent, false);
            } else {
                result = convertView;
            }
            ImprovedSeekBar seekBar = (ImprovedSeekBar) result.findViewById(R.id.slider);
            TextView valueTextView = (TextView) result.findViewById(R.id.value);
            TextView minTextView = (TextView) result.findViewById(R.id.min_value);
            TextView maxTextView = (TextView) result.findViewById(R.id.max_value);

            int min = item.getInt("min");
            int max = item.getInt("max");
            int initial = item.getInt("initial");
            item.getString("sliderIcons");

            minTextView.setText(""+min);
            maxTextView.setText(""+max);

            // The seek bar runs from 0 to max minus min and its progress is offset by min. For
            // example, min 10, max 50 and initial 20 give a bar max of 40 and a progress of 10.
            seekBar.setMax(max - min);
            seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this, item, min, valueTextView));
            seekBar.setProgress(initial - min);
            break;

        case 13:
            item = (JsonItem) obj;
			// This local variable shadows the searchView field. The getter creates the field on
			// first use.
			MenuItemAdapter searchView = getSearchView();

			result = searchView.bindView(item, position, convertView, parent);

            break;
        case 14:
            item = (JsonItem) obj;
            if (convertView == null) {
                result = inflater.inflate(R.layout.listitem_textinput, parent, false);
            } else {
                result = convertView;
            }
            text = (TextView) result.findViewById(R.id.title);
            input = (EditText) result.findViewById(R.id.textinput);
            go = (ImageButton) result.findViewById(R.id.go);

            // This works like type 8, but name, title and initialText are read directly from the
            // item, and submission goes through the search listeners.
            watcher = (InputTextWatcher) input.getTag();
            if (watcher != null) {
                watcher.form = item;
            } else {
                watcher = new InputTextWatcher(item);
                input.addTextChangedListener(watcher);
                input.setTag(watcher);
                go.setTag(watcher);
            }

            text.setText(item.getString("name"));
            if (item.has("title")) {
                input.setHint(item.getString("title"));
            } else {
                input.setHint("...");
            }
            input.setText(item.getString("initialText"));

            input.setOnEditorActionListener(new SearchInputEditorListener(this));
            go.setOnClickListener(new SearchInputClickListener(this));
            break;


		}

		return result;
	}

	protected TracksAdapter getTrackView() {
		// The track delegate is built once, so its browse-item mode and enabled state depend on
		// the root at the first call.
		if (trackView == null) {
            MenuItem2 command = model.rootNode;
            boolean browseItemMode = false;
            // Browse-item mode is on for a NativeMenuItem root that has an item name or the
            // "playlistTracks" command, and for any ValueMenuAction root. A ValueMenuAction root
            // also enables the delegate.
            if (command instanceof NativeMenuItem) {
                browseItemMode = ((NativeMenuItem)command).getItemName() != null ||
                        "playlistTracks".equals(((NativeMenuItem)command).getCommandName());
            } else if (command instanceof ValueMenuAction) {
                browseItemMode = true;
            }
    		trackView = new TracksAdapter(context, inflater, model.getKeywords(), browseItemMode);
            if (command instanceof ValueMenuAction) {
                trackView.setEnabled(true);
            }
		}
		return trackView;
	}

    private BrowseItemAdapter getPlaylistView() {
        if (browseView == null) {
            // The root-level flag is captured once, when the delegate is created.
            browseView = new BrowseItemAdapter(context, inflater, isRootLevel());
        }
        return browseView;
    }

    private MenuItemAdapter getSearchView() {
		if (searchView == null) {
            String token = null;
            MenuItem2 cmd = model.rootNode;
            // The search token comes from the root's first param only when the root is a
            // SearchItem, otherwise it stays null.
            if (cmd instanceof SearchItem) {
                token = ((SearchItem)cmd).getFirstParam();
            }
			searchView = new MenuItemAdapter(context,inflater, token, isRootLevel());
		}
		return searchView;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
        Object item = model.getItem(position);
		// The order of the checks decides the type. An item with both "input" and "checkbox" is
		// type 8. A time input goes past the first branch and becomes type 12 even if it has
		// "input".
		if (item == null) {
			viewType = 0;
		} else if (item instanceof JsonItem) {
            JsonItem jsonItem = (JsonItem) item;
            boolean b = jsonItem != null && jsonItem.has("input");
            if (b && !MenuItemHelper.isTimeInput(jsonItem)) {
                viewType = 8;
            } else if ((jsonItem != null && jsonItem.has("checkbox"))) {
                viewType = 9;
            } else if ((jsonItem != null && jsonItem.has("radio"))) {
                viewType = 10;
            } else if ((jsonItem != null && jsonItem.has("slider"))) {
                viewType = 11;
            } else if (MenuItemHelper.isTimeInput((JsonItem) item)) {
                viewType = 12;
            } else if (jsonItem != null && jsonItem.has("sqcmdrXmlBrowser")) {
                if ("search".equals(((JsonItem) item).getString("type"))) {
                    viewType = 14;
                } else {
                    viewType = 13;
                }
            } else {
                viewType = 1;
            }
		} else if (item instanceof Cursor) {
            int cursorType = ((Cursor)item).getInt(1);
            // A cursor row whose type column is 11 is the search input row, type 15. All other
            // cursor rows are type 2.
            if (cursorType == 11) {
                viewType = 15;
            } else {
                viewType = 2;
            }
		} else if (item instanceof MenuKey) {
			viewType = 4;
		} else if (item instanceof MenuLabel) {
			viewType = 3;
		} else if (item instanceof LabelHolder) {
			viewType = 5;
		} else if (item instanceof IndexedLabel) {
			viewType = 6;
		} else if (item instanceof MenuEntry) {
			viewType = 7;
		} else {
            // Unknown item classes get IGNORE_ITEM_VIEW_TYPE, so the list does not recycle views
            // for them.
            viewType = IGNORE_ITEM_VIEW_TYPE;
        }
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// This count covers types 0 to 15, so any new type number needs this value raised.
		return 16;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

    /**
     * Returns the command for the item at the given position, or null.
     */
	public final MenuItem2 commandAt(final int position) {
		MenuItem2 command = null;
		Object item = getItem(position);

		switch (getItemViewType(position)) {
		case 0:
			command = null;
			break;
		case 1:

            // This call makes sure the playlist delegate exists before commands are built. The
            // return value is not needed.
            getPlaylistView();

            JsonItem base = model.getCurrentItem();
            JsonItem menuItem = (JsonItem) item;
            MenuItem2 rootNode = model.rootNode;
            int windowType = rootNode.getWindowType();
            // A missing "sqcmdrIdx" gives -1, which turns off the whole-list play below.
            int index = menuItem.optInt("sqcmdrIdx", -1);

            // Play the whole list, starting at this item's index
            if (index >= 0 &&
                    SqueezeCommander.getPlayMode() == 0 &&
                    rootNode != null && (rootNode.getChild("play") instanceof ParameterizedMenuAction) &&
                    SqueezeCommander.getSettings().isPlayOtherTracks()) {
                // The command turns shuffle off, runs the root's play commands and then jumps to
                // the item. For example, an index of 4 adds "playlist index 4".
                ParameterizedMenuAction c = new ParameterizedMenuAction();
                c.addParams(new String[] { "playlist", "shuffle", "0" });
                c.addParams(rootNode.getChild("play").getCommands());
                c.addParams(new String[] { "playlist", "index", ""+index });

                String label = Helper.describeAction(0, false, MenuItemHelper.getString(menuItem, "text"));
                c.setTitle(label);
                command = c;
            } else {
			    // In every other case the command is built from the window type, the current item,
			    // the row and the play mode.
			    command = MenuItemHelper.createMenuItem(windowType, base, menuItem, SqueezeCommander.getPlayMode());
            }

            // Keep label and count of the registering parent
			if (command != null && model != null && model.rootNode instanceof RegisterCommand) {
                RegisterCommand parent = (RegisterCommand) model.rootNode;
				command = new RegisterCommand(parent.getLabel(), parent.getCount(), command.getSubtitle(), command.getCommands(), command.getParams());
            }
			break;
		case 2:
			// For a cursor row, the delegate matching the cursor's type builds the command.
			command = viewForCursor(((Cursor) item)).createItem((Cursor) item);
			break;
		case 3:
			command = null;
			break;

        // Header item: action for the whole list, depending on the play mode
		case 4:
            int playMode = SqueezeCommander.getPlayMode();
            // Play mode 3 uses "more", 1 uses "add", 2 uses "add-hold", and any other state uses
            // "play".
            switch (playMode) {
                case 3: command = model.rootNode.getChild("more"); break;
                case 1: command = model.rootNode.getChild("add"); break;
                case 2: command = model.rootNode.getChild("add-hold"); break;
                default: command = model.rootNode.getChild("play");
            }

            // A null here means the root has no child action for the current play mode.
            boolean isNativeListWithoutPlayAction = command == null;

            // When the root has no such child, a NativeMenuItem root gets a playlist action built
            // from its filtered keywords. Other roots keep null unless the play mode is 3.
            if (isNativeListWithoutPlayAction) {
                if (playMode == 3) {
                    command = moreCommandAt(position);
                } else if (model.rootNode instanceof NativeMenuItem) {
                    command = ItemCursorAdapter.buildPlaylistAction(playMode, MenuRequestBuilder.filterParams(false, false, model.getKeywords()), null);
                }

            }
            // In play mode 0, a parameterized command is wrapped so the playlist is cleared and
            // the shuffle state set before the original commands run.
            if (playMode == 0 && command instanceof ParameterizedMenuAction) {
                if (SqueezeCommander.isPlayShuffled()) {
                    // The root's own "play-shuffled" child is preferred. A shuffled wrapper is
                    // built only when that child is missing.
                    MenuItem2 play = model.rootNode.getChild("play-shuffled");
                    if (play == null) {
                        ParameterizedMenuAction playNow = new ParameterizedMenuAction(command.getSubtitle());
                        playNow.addParams(new String[] { "playlist", "clear" });
                        playNow.addParams(new String[] { "playlist", "shuffle", "1" });
                        playNow.addParams(command.getCommands());

                        // For roots that are not native, shuffle 1 is sent again after the
                        // original commands.
                        if (!(model.rootNode instanceof NativeMenuItem)) {
                            playNow.addParams(new String[] { "playlist", "shuffle", "1" });
                        }

                        if (command instanceof ParameterizedMenuAction) {
                            playNow.setTitle(((ParameterizedMenuAction)command).getTitle());
                        }
                        play = playNow;
                    }
                    command = play;
                } else {
                    ParameterizedMenuAction playNow = new ParameterizedMenuAction(command.getSubtitle());
                    playNow.addParams(new String[] { "playlist", "clear" });
                    playNow.addParams(new String[] { "playlist", "shuffle", "0" });
                    playNow.addParams(command.getCommands());
                    if (command instanceof ParameterizedMenuAction) {
                        playNow.setTitle(((ParameterizedMenuAction) command).getTitle());
                    }
                    command = playNow;
                }
            }
            // A parameterized command that still has no title gets the generic label for the play
            // mode and shuffle state.
            if (command instanceof ParameterizedMenuAction && ((ParameterizedMenuAction)command).getTitle() == null) {
                ((ParameterizedMenuAction)command).setTitle(Helper.actionLabel(playMode, SqueezeCommander.isPlayShuffled()));
            }
			break;
		case 5:
			command = null;
			break;
		case 6:
			// The IndexedLabel's index is used as a view type to choose the delegate that builds
			// the submenu.
			command = viewForType(((IndexedLabel) item).index).createSubmenu(((IndexedLabel) item).label);
			break;
		case 7:
			command = ((MenuEntry) item).item;
			break;
        case 8:
        case 9:
        case 10:
        case 11:
            // Input, checkbox, radio and slider rows have no tap command because their own widgets
            // handle interaction.
            break;
        case 12:
            // A time input row is wrapped as a ValueItem.
            command = new ValueItem((JsonItem) item);
            break;
        case 13:
            getSearchView();

            // An XML-browser row's action is built from the item together with the root node.
            command = MenuItemAdapter.buildAction((JsonItem) item, model.rootNode);
            break;


        default:
		}
		return command;
	}

	public final MenuItem2 moreCommandAt(final int position) {
		MenuItem2 command = null;
        Object item = getItem(position);
        // Types 8 to 12, 14 and 15 fall through to the default branch and return null.
        switch (getItemViewType(position)) {
		case 0:
			command = null;
			break;
		case 1:
            getPlaylistView();
            JsonItem base = model.getCurrentItem();
            JsonItem menuItem2 = (JsonItem) item;
            // When a player is available the secondary action is "play-hold", otherwise it is
            // "more".
            if (PlayerUtil.isPlayerAvailable(SqueezeCommander.getCurrentServer())) {
			    command = MenuItemHelper.createActionItem(base, menuItem2, "play-hold");
            } else {
                command = MenuItemHelper.createActionItem(base, menuItem2, "more");
            }
			break;
		case 2:
			// The cursor delegate builds a context menu for the row, with the flag set to true.
			command = viewForCursor(((Cursor) item)).createContextMenu((Cursor) item, true);
			break;
		case 3:
			command = null;
			break;
		case 4:
            // Header and indexed-label rows both use the root's "more" child.
            command = model.rootNode.getChild("more");
            break;
        case 5:
			command = null;
			break;
		case 6:
			command = model.rootNode.getChild("more");
			break;
		case 7:
			break;
        case 13:
            getSearchView();
            // An XML-browser row's secondary action is its link action.
            command = MenuItemAdapter.buildLinkAction((JsonItem) item, model.rootNode);
            break;
        default:
		}

        return command;

    }

	public final String getTitle() {
        return model.getTitle();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
        return model.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
        return model.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return model.getSections();
	}

    public final void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    private boolean isRootLevel() {
        // Root level means the root's window type is 1. A null model or root counts as not root
        // level.
        return model != null && model.rootNode != null && model.rootNode.getWindowType() == 1;
    }

    public final void release() {
        // Clearing the listener makes later submit calls return false. Observers are then detached
        // from the model.
        this.listener = null;
        this.model.unregisterAll();
    }
}
