/*
 * Holds a table of SearchCriteria constants, each built from the words of one command followed by
 * any fixed arguments, for example {"playlist","index","+1"}. Four constructor forms appear: no
 * arguments, one int, two ints, and words only; what the numbers mean is settled inside
 * SearchCriteria. Ten entries are public static final and are the only ones other classes can
 * read; the rest are private and not final. The class has no methods, so every value is set once,
 * in declaration order, when the class loads.
 */
package de.lanvovik.squeezer;

public final class Commands {
	
	/**
	 * The only entry built with the no-argument constructor, so it carries no command words.
	 */
	private static SearchCriteria unknownCommand = new SearchCriteria();
	/**
	 * Single-int form: one number plus the words, here just "can".
	 */
	public static final SearchCriteria canCommand = new SearchCriteria(1, new String[]{"can"});
	/**
	 * Two-int form; in every such entry of this table the first number is no greater than the
	 * second, as in (1,1) here or (0,2) for pauseCommand.
	 */
	private static SearchCriteria getRatingCommand = new SearchCriteria(1,1, new String[]{"trackstat","getrating"});
	private static SearchCriteria setRatingCommand = new SearchCriteria(2,2, new String[]{"trackstat","setrating"});
	/**
	 * All five custombrowse entries use the single-int form with 2 and differ only in their second
	 * word.
	 */
	private static SearchCriteria browseCommand = new SearchCriteria(2, new String[]{"custombrowse","browse"});
	private static SearchCriteria customPlayCommand = new SearchCriteria(2, new String[]{"custombrowse","play"});
	private static SearchCriteria customAddCommand = new SearchCriteria(2, new String[]{"custombrowse","add"});
	private static SearchCriteria customMixesCommand = new SearchCriteria(2, new String[]{"custombrowse","mixes"});
	private static SearchCriteria customMixCommand = new SearchCriteria(2, new String[]{"custombrowse","mix"});
	/**
	 * Words-only form with no numbers, also used by statusCommand, powerCommand and the
	 * fixed-argument entries further down.
	 */
	public static final SearchCriteria serverStatusCommand = new SearchCriteria(new String[]{"serverstatus"});
	public static final SearchCriteria playCommand = new SearchCriteria(0,1, new String[]{"play"});
	private static SearchCriteria stopCommand = new SearchCriteria(0,0, new String[]{"stop"});
	public static final SearchCriteria pauseCommand = new SearchCriteria(0,2, new String[]{"pause"});
	/**
	 * The "?" is kept as a separate last word of the list, as in versionCommand.
	 */
	public static final SearchCriteria modeCommand = new SearchCriteria(0,0, new String[]{"mode", "?"});
	/**
	 * Three playlist subcommands that share the pair (1,1).
	 */
	private static SearchCriteria playlistShuffleCommand = new SearchCriteria(1,1, new String[]{"playlist","shuffle"});
	private static SearchCriteria playlistRepeatCommand = new SearchCriteria(1,1, new String[]{"playlist","repeat"});
	private static SearchCriteria playlistIndexCommand = new SearchCriteria(1,1, new String[]{"playlist","index"});
	/**
	 * The -1 and +1 are single words, so each of these lists has three entries.
	 */
	private static SearchCriteria playlistIndexMinusOneCommand = new SearchCriteria(new String[]{"playlist","index","-1"});
	private static SearchCriteria playlistIndexPlusOneCommand = new SearchCriteria(new String[]{"playlist","index","+1"});
	private static SearchCriteria playerPrefCommand = new SearchCriteria(2,2, new String[]{"playerpref"});
	/**
	 * Unlike the playlist index entries, the sign and the number here are two separate words,
	 * giving the three-word list "status", "-", "1".
	 */
	private static SearchCriteria statusMinusOneCommand = new SearchCriteria(new String[]{"status","-","1"});
	private static SearchCriteria statusCommand = new SearchCriteria(new String[]{"status"});
	/**
	 * The last word is passed whole, prefix and letters together, as one list entry; the "0" and
	 * "999" before it are separate words.
	 */
	public static final SearchCriteria songInfoCommand = new SearchCriteria(1, new String[]{"songinfo","0","999","tags:gabehldiqtyruoKLNjcJspBRx"});
	private static SearchCriteria timeCommand = new SearchCriteria(0, 1, new String[]{"time"});
	private static SearchCriteria contextMenuCommand = new SearchCriteria(4,4, new String[]{"contextmenu"});
	private static SearchCriteria alarmCommand = new SearchCriteria(2, new String[]{"alarm"});
	private static SearchCriteria alarmsCommand = new SearchCriteria(2, new String[]{"alarms"});
	private static SearchCriteria alarmPlaylistsCommand = new SearchCriteria(2,2, new String[]{"alarm","playlists"});
	/**
	 * Uses the single-int form with 2, like albumsCommand, songsCommand, genresCommand and
	 * musicFolderCommand.
	 */
	private static SearchCriteria artistsCommand = new SearchCriteria(2, new String[]{"artists"});
	private static SearchCriteria albumsCommand = new SearchCriteria(2, new String[]{"albums"});
	private static SearchCriteria playlistsCommand = new SearchCriteria(2,3, new String[]{"playlists"});
	/**
	 * The only public entry in the playlists group, with two words and the pair (3,4).
	 */
	public static final SearchCriteria playlistsTracksCommand = new SearchCriteria(3,4, new String[]{"playlists","tracks"});
	private static SearchCriteria playlistsRenameCommand = new SearchCriteria(2,3, new String[]{"playlists","rename"});
	private static SearchCriteria playlistsNewCommand = new SearchCriteria(1,1, new String[]{"playlists","new"});
	private static SearchCriteria playlistsDeleteCommand = new SearchCriteria(1,1, new String[]{"playlists","delete"});
	private static SearchCriteria playlistsEditCommand = new SearchCriteria(3,4, new String[]{"playlists","edit"});
	public static final SearchCriteria songsCommand = new SearchCriteria(2, new String[]{"songs"});
	private static SearchCriteria genresCommand = new SearchCriteria(2, new String[]{"genres"});
	private static SearchCriteria radiosCommand = new SearchCriteria(2,3, new String[]{"radios"});
	private static SearchCriteria musicServicesCommand = new SearchCriteria(2,3, new String[]{"music_services"});
	private static SearchCriteria appsCommand = new SearchCriteria(2,3, new String[]{"apps"});
	private static SearchCriteria menuCommand = new SearchCriteria(2,3, new String[]{"menu"});
	public static final SearchCriteria musicFolderCommand = new SearchCriteria(2, new String[]{"musicfolder"});
	private static SearchCriteria searchCommand = new SearchCriteria(3,3, new String[]{"search"});
	/**
	 * Both players entries begin with the word "players" and use the pair (0,0); they differ only
	 * in their fixed number words, "0","1" versus "0","999".
	 */
	private static SearchCriteria playersZeroOneCommand = new SearchCriteria(0,0, new String[]{"players","0","1"});
	private static SearchCriteria players0999Command = new SearchCriteria(0,0, new String[]{"players","0","999"});
	private static SearchCriteria powerCommand = new SearchCriteria(new String[]{"power"});
	private static SearchCriteria syncCommand = new SearchCriteria(0,1, new String[]{"sync"});
	public static final SearchCriteria mixerVolumeCommand = new SearchCriteria(0,1, new String[]{"mixer","volume"});
	private static SearchCriteria sleepCommand = new SearchCriteria(1,1, new String[]{"sleep"});
	private static SearchCriteria clientForgetCommand = new SearchCriteria(0, 0, new String[]{"client", "forget"});
	
	/**
	 * Playlist-editing and favorites entries; all but playlistTracksUnknownCommand use the two-int
	 * form.
	 */
	private static SearchCriteria playlistAddAlbumCommand = new SearchCriteria(3,3, new String[]{"playlist","addalbum"});
	private static SearchCriteria playlistLoadAlbumCommand = new SearchCriteria(3,3, new String[]{"playlist","loadalbum"});
	/**
	 * playlistcontrol is one word, unlike the two-word playlist entries around it.
	 */
	private static SearchCriteria playlistControlCommand = new SearchCriteria(1,4, new String[]{"playlistcontrol"});
	private static SearchCriteria playlistMoveCommand = new SearchCriteria(2,2, new String[]{"playlist","move"});
	private static SearchCriteria playlistDeleteCommand = new SearchCriteria(1,1, new String[]{"playlist","delete"});
	private static SearchCriteria playlistPlayCommand = new SearchCriteria(1,3, new String[]{"playlist","play"});
	/**
	 * The only words-only entry in this group.
	 */
	private static SearchCriteria playlistTracksUnknownCommand = new SearchCriteria(new String[]{"playlist","tracks","?"});
	private static SearchCriteria playlistClearCommand = new SearchCriteria(0,0, new String[]{"playlist","clear"});
	/**
	 * Every favorites entry starts with the word "favorites"; their pairs run from (1,1) to (2,5).
	 */
	private static SearchCriteria favoritesPlaylistCommand = new SearchCriteria(2,2, new String[]{"favorites","playlist"});
	private static SearchCriteria favoritesItemsCommand = new SearchCriteria(2,5, new String[]{"favorites","items"});
	private static SearchCriteria favoritesAddCommand = new SearchCriteria(2,4, new String[]{"favorites","add"});
	private static SearchCriteria favoritesAddLevelCommand = new SearchCriteria(1,2, new String[]{"favorites","addlevel"});
	private static SearchCriteria favoritesExistsCommand = new SearchCriteria(1,1, new String[]{"favorites","exists"});
	private static SearchCriteria favoritesDeleteCommand = new SearchCriteria(1,1, new String[]{"favorites","delete"});
	private static SearchCriteria favoritesRenameCommand = new SearchCriteria(2,2, new String[]{"favorites","rename"});
	private static SearchCriteria favoritesMoveCommand = new SearchCriteria(2,2, new String[]{"favorites","move"});
	
	/**
	 * Single-word commands taking a pair of equal numbers, except versionCommand, which is
	 * words-only.
	 */
	private static SearchCriteria versionCommand = new SearchCriteria(new String[]{"version", "?"});
	private static SearchCriteria getStringCommand = new SearchCriteria(1,1, new String[]{"getstring"});
	private static SearchCriteria connectCommand = new SearchCriteria(1,1, new String[]{"connect"});
	private static SearchCriteria disconnectCommand = new SearchCriteria(1,1, new String[]{"disconnect"});
	private static SearchCriteria nameCommand = new SearchCriteria(1,1, new String[]{"name"});
	private static SearchCriteria showCommand = new SearchCriteria(3,3, new String[]{"show"});
	
}
