/*
 * Rewrites one home-menu node before display. It hides some items, splits settings into
 * playerSettings and advancedSettings nodes under settings, promotes the myMusic node to home,
 * sets an icon id and applies a stored weight. The checks run in a fixed order that later steps
 * depend on.
 */
package de.lanvovik.android.squeezecommander.util;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.MenuNode;

public final class HomeMenu {
	
	private static final String[] hiddenItems = {
												 "myMusic", "playerpower", "settingsSync", "settingsShuffle",
													"settingsRepeat", "settingsAlbumSettings", "music_stores",
													"globalSearch", "myMusicSearch"};
	private static final String[] settingsChildItems = {"playerSettings", "advancedSettings"};
	private static final String[] playerSettingsItems = {
		"settingsSleep", "settingsAlarm", "settingsAudio", "settingsPlayerNameChange",
			"settingsSync", "settingsShuffle", "settingsRepeat",
			"audioscrobbler", "squeezeboxDisplaySettings"};
	
	public static MenuNode prepareMenuItem(MenuNode m) {
		if ("myMusic".equals(m.node)) {
			// rename "My Music" and promote all sub nodes
			m.node = "home";
			// Lowers the weight by 1000, so for example 1100 becomes 100; a stored weight applied
			// at the end replaces this value.
			m.weight -= 1000;
		}
		
		for (String e : hiddenItems) {
			// Returning null here drops the item before any remapping, so ids that are in both
			// this list and playerSettingsItems (settingsSync, settingsShuffle, settingsRepeat)
			// are always hidden.
			if (e.equals(m.itemId)) return null;
		}
		
		for (String e : playerSettingsItems) {
			if (e.equals(m.itemId)) m.node = "playerSettings";
		}
		
		// Runs after the playerSettings move, so those items keep their new node. It runs before
		// the child move, so playerSettings and advancedSettings themselves end up under settings
		// rather than advancedSettings.
		if ("settings".equals(m.node)) m.node = "advancedSettings";
		
		for (String e : settingsChildItems) {
			if (e.equals(m.itemId)) m.node = "settings";
		}
		
		if ("radios".equals(m.itemId)) {
			MenuNode mfd = MenuNode.createSampleMenuItem();
			m.addChild(mfd);
		}
		
		// rank holds a drawable resource id for the ids listed and 0 for any other id.
		m.rank = "myMusicArtists".equals(m.itemId) ? R.drawable.homemenu_artists :
				 "myMusicAlbums".equals(m.itemId) ? R.drawable.homemenu_albums :
				 "myMusicGenres".equals(m.itemId) ? R.drawable.homemenu_genres :
				 "myMusicYears".equals(m.itemId) ? R.drawable.homemenu_years :
				 "myMusicNewMusic".equals(m.itemId) ? R.drawable.homemenu_newmusic :
				 "myMusicMusicFolder".equals(m.itemId) ? R.drawable.homemenu_musicfolder :
				 "myMusicPlaylists".equals(m.itemId) ? R.drawable.homemenu_playlists :
				 "mergeSearch".equals(m.itemId) ? R.drawable.homemenu_search :
				 "favorites".equals(m.itemId) ? R.drawable.homemenu_favorites :
				 "settings".equals(m.itemId) ? R.drawable.homemenu_settings :
				 "radios".equals(m.itemId) ? R.drawable.homemenu_radio :
				 "randomplay".equals(m.itemId) ? R.drawable.homemenu_randomplay :
				 "extras".equals(m.itemId) ? R.drawable.homemenu_plugin :
				 "custombrowse".equals(m.itemId) ? R.drawable.homemenu_custombrowse :
				 "dynamicplaylist".equals(m.itemId) ? R.drawable.homemenu_playlists :
				 "trackstat".equals(m.itemId) ? R.drawable.homemenu_trackstat :
				 0;
		
		// A stored weight, when present, overrides the node's weight, including the 1000 reduction
		// above.
		Integer v = SqueezeCommander.getSettings().getMenuWeight(m.itemId);
		if (v!=null) {
			m.weight = v;
		}
		
		return m;
	}

}
