/*
 * Stand-in music server (not the real one): the Jive-style menus it hands out (home menu, global
 * search, context menus), built from the Library's state.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Jive-style menu JSON from the Library's state: the home menu with its nested "go" nodes,
 * a settings list with checkbox, radio, slider and time inputs, and a case-insensitive substring
 * search over artists, albums and tracks. It also builds a registration flow whose step depends on
 * which of client_id and email are present, and context menus. A context menu targets the
 * playlist_index entry first, then the first id parameter in a fixed order. action() pairs
 * alternating key/value arguments into params and puts the command into a shared actions object,
 * so playActions() and nested calls add several actions to one object.
 */
final class Menus {

    private Menus() {
    }

    static JSONObject action(String name, JSONObject actions, List<String> cmd, Object... params) throws JSONException {
        JSONObject p = new JSONObject();
        for (int i = 0; i + 1 < params.length; i += 2) p.put((String) params[i], params[i + 1]);
        actions.put(name, new JSONObject().put("cmd", new JSONArray(cmd)).put("params", p));
        return actions;
    }

    static JSONObject item(String id, String node, int weight, String text) throws JSONException {
        return new JSONObject().put("id", id).put("node", node).put("weight", weight).put("text", text);
    }

    /** The home menu: library nodes, a text input and a settings list (the app makes the settings node). */
    static JSONArray home(Library library) throws JSONException {
        JSONArray items = new JSONArray();
        items.put(item("myMusic", "home", 11, "My Music").put("isANode", 1));
        String[][] nodes = {
                {"myMusicArtists", "Artists", "artists"}, {"myMusicAlbums", "Albums", "albums"},
                {"myMusicGenres", "Genres", "genres"}, {"myMusicYears", "Years", "years"},
                {"myMusicNewMusic", "New Music", "albums"}, {"myMusicMusicFolder", "Music Folder", "musicfolder"},
                {"myMusicPlaylists", "Playlists", "playlists"}, {"myMusicArtflow", "Artflow", "albums"}};
        for (int i = 0; i < nodes.length; i++) {
            JSONObject actions = action("go", new JSONObject(), Arrays.asList(nodes[i][2]), "menu", "1");
            if ("myMusicNewMusic".equals(nodes[i][0])) actions.getJSONObject("go").getJSONObject("params").put("sort", "new");
            if ("myMusicArtflow".equals(nodes[i][0])) actions.getJSONObject("go").getJSONObject("params").put("sort", "artflow");
            items.put(item(nodes[i][0], "myMusic", 10 + i * 10, nodes[i][1]).put("actions", actions));
        }
        items.put(item("myMusicSearch", "myMusic", 90, "Search")
                .put("input", new JSONObject().put("len", 3).put("title", "Search"))
                .put("actions", action("go", new JSONObject(), Arrays.asList("globalsearch", "items"), "menu", "1", "search", "__TAGGEDINPUT__")));

        items.put(item("settingsText", "settings", 40, "Player name tag")
                .put("input", new JSONObject().put("len", 1).put("title", "Tag").put("initialText", library.settings.getOrDefault("text", "")))
                .put("actions", action("do", new JSONObject(), Arrays.asList("settings", "text"), "value", "__TAGGEDINPUT__")));
        items.put(item("settingsAudio", "settings", 50, "Audio")
                .put("actions", action("go", new JSONObject(), Arrays.asList("settings", "items"), "menu", "1")));
        return items;
    }

    /** The list a settings "go" opens: one item of each input kind. */
    static List<JSONObject> settings(Library library) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        items.add(new JSONObject().put("text", "Crossfade").put("checkbox", "1".equals(library.settings.get("checkbox")) ? 1 : 0)
                .put("actions", action("off", action("on", new JSONObject(), Arrays.asList("settings", "checkbox", "1")), Arrays.asList("settings", "checkbox", "0"))));
        for (int i = 0; i < 3; i++) {
            items.add(new JSONObject().put("text", "Sleep " + (i * 15) + " min")
                    .put("radio", ("" + i).equals(library.settings.getOrDefault("radio", "0")) ? 1 : 0)
                    .put("actions", action("do", new JSONObject(), Arrays.asList("settings", "radio", "" + i))));
        }
        items.add(new JSONObject().put("text", "Bass").put("slider", 1).put("min", 0).put("max", 10)
                .put("initial", Library.toInt(library.settings.get("slider"), 5))
                .put("actions", action("do", new JSONObject(), Arrays.asList("settings", "slider"), "valtag", "value")));
        items.add(new JSONObject().put("text", "Flat bass")
                .put("actions", action("do", new JSONObject(), Arrays.asList("settings", "slider", "5"))));
        items.add(new JSONObject().put("text", "Alarm time")
                .put("input", new JSONObject().put("_inputStyle", "time").put("initialText", library.settings.getOrDefault("alarm", "25200")))
                .put("actions", action("do", new JSONObject(), Arrays.asList("settings", "alarm"), "time", "__TAGGEDINPUT__")));
        return items;
    }

    /** Artists, albums and tracks whose names hold the term. */
    static List<JSONObject> search(Library library, String term) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        String t = term == null ? "" : term.toLowerCase(Locale.ROOT);
        for (Map.Entry<Integer, String> a : library.artists.entrySet()) {
            if (a.getValue().toLowerCase(Locale.ROOT).contains(t)) {
                items.add(new JSONObject().put("text", "Artist: " + a.getValue())
                        .put("actions", action("go", new JSONObject(), Arrays.asList("albums"), "artist_id", a.getKey(), "menu", "1")));
            }
        }
        for (Library.Album a : library.albums.values()) {
            if (a.title.toLowerCase(Locale.ROOT).contains(t)) {
                items.add(new JSONObject().put("text", "Album: " + a.title)
                        .put("actions", action("go", new JSONObject(), Arrays.asList("titles"), "album_id", a.id, "menu", "1")));
            }
        }
        for (Library.Track tr : library.tracks.values()) {
            if (tr.title.toLowerCase(Locale.ROOT).contains(t)) {
                JSONObject actions = action("more", playActions(new JSONObject(), "track_id", tr.id), Arrays.asList("trackinfo", "items"), "track_id", tr.id, "menu", "1");
                items.add(new JSONObject().put("text", "Track: " + tr.title).put("style", "itemplay").put("actions", actions));
            }
        }
        return items;
    }

    /** Registration at a sign-in service: an e-mail entry, then a password entry that submits both. */
    static List<JSONObject> register(Map<String, String> params) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (params.containsKey("client_id")) {
            items.add(new JSONObject().put("text", "Registered: " + params.get("email")).put("style", "itemNoAction"));
        } else if (params.containsKey("email")) {
            items.add(entry("Password", Arrays.asList("register", "new_password"),
                    "service", params.get("service"), "email", params.get("email"), "password", "__TAGGEDINPUT__"));
        } else {
            items.add(entry("E-mail", Arrays.asList("register"), "service", params.get("service"), "email", "__TAGGEDINPUT__"));
        }
        return items;
    }

    /** A text entry whose "go" sends the command with the text typed. */
    static JSONObject entry(String title, List<String> cmd, Object... params) throws JSONException {
        return new JSONObject().put("text", title).put("input", new JSONObject().put("len", 1).put("title", title))
                .put("actions", action("go", new JSONObject(), cmd, params));
    }

    static JSONObject playActions(JSONObject actions, String key, Object id) throws JSONException {
        action("play", actions, Arrays.asList("playlistcontrol"), "cmd", "load", key, id);
        action("add", actions, Arrays.asList("playlistcontrol"), "cmd", "add", key, id);
        action("add-hold", actions, Arrays.asList("playlistcontrol"), "cmd", "insert", key, id);
        return actions;
    }

    /** The context menu of a track, album, artist, genre, year or playlist, or of a playlist entry. */
    static List<JSONObject> context(Library library, Library.Player player, Map<String, String> params) throws JSONException {
        String key = null;
        Object id = null;
        if (params.containsKey("playlist_index") && player != null) {
            int index = Library.toInt(params.get("playlist_index"), 0);
            if (index < player.playback.playlist.size()) {
                key = "track_id";
                id = player.playback.playlist.get(index);
            }
        }
        for (String k : new String[]{"track_id", "album_id", "artist_id", "genre_id", "year", "playlist_id"}) {
            if (key == null && params.containsKey(k)) {
                key = k;
                id = params.get(k);
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (key == null) return items;
        String[][] labels = {{"Play", "load"}, {"Add to end", "add"}, {"Play next", "insert"}};
        for (String[] label : labels) {
            items.add(new JSONObject().put("text", label[0])
                    .put("actions", action("do", new JSONObject(), Arrays.asList("playlistcontrol"), "cmd", label[1], key, id)));
        }
        if (params.containsKey("playlist_index")) {
            items.add(new JSONObject().put("text", "Remove from playlist")
                    .put("actions", action("do", new JSONObject(), Arrays.asList("playlist", "delete", params.get("playlist_index")))));
        }
        if ("track_id".equals(key)) {
            JSONObject song = library.song(Library.toInt(id.toString(), 0));
            for (String field : new String[]{"artist", "album", "genre", "year"}) {
                items.add(new JSONObject().put("text", field.substring(0, 1).toUpperCase(Locale.ROOT) + field.substring(1) + ": " + song.get(field))
                        .put("style", "itemNoAction"));
            }
        }
        return items;
    }
}
