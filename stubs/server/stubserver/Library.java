/*
 * Stand-in music server (not the real one): the library and player state of a small Squeezebox-style
 * server, read from stubs/server/library.txt, and the commands the app sends, each answered from that
 * state. StandInServer carries them over JSON-RPC, Comet, HTTP and UDP.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Library {

    static class Album {
        int id, artistId, year;
        String title;
        boolean compilation;
    }

    static class Track {
        int id, albumId, artistId, number, seconds, genreId;
        String title, genre, folder;
    }

    /** What synced players share: the playlist and its playback. */
    static class Playback {
        List<Integer> playlist = new ArrayList<Integer>();
        int index, shuffle, repeat;
        String mode = "stop";
        double elapsed;
        long startedAt;
        String name = "";

        double time() {
            return "play".equals(mode) ? elapsed + (System.currentTimeMillis() - startedAt) / 1000.0 : elapsed;
        }
    }

    static class Player {
        String id, name, model, connectedTo;
        int power = 1, volume = 50;
        boolean relative;
        String syncMaster;
        Playback playback = new Playback();
    }

    final String name;
    /** The server's id; each running instance sets its own. */
    String uuid = "standin";
    final Map<Integer, String> artists = new LinkedHashMap<Integer, String>();
    public final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
    final Map<Integer, Track> tracks = new LinkedHashMap<Integer, Track>();
    final List<String> genres = new ArrayList<String>();
    final Map<String, List<Integer>> playlists = new LinkedHashMap<String, List<Integer>>();
    final Map<String, Player> players = new LinkedHashMap<String, Player>();
    final Map<Integer, Integer> ratings = new HashMap<Integer, Integer>();
    final List<String> folders = new ArrayList<String>();
    public final Map<String, String> registered = new HashMap<String, String>();
    public final Map<String, String> settings = new HashMap<String, String>();

    public Library(String name, String file) throws IOException {
        this.name = name;
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|");
            if ("artist".equals(f[0])) {
                artists.put(Integer.parseInt(f[1]), f[2]);
            } else if ("album".equals(f[0])) {
                Album a = new Album();
                a.id = Integer.parseInt(f[1]);
                a.title = f[2];
                a.artistId = Integer.parseInt(f[3]);
                a.year = Integer.parseInt(f[4]);
                a.compilation = "1".equals(f[5]);
                albums.put(a.id, a);
            } else if ("track".equals(f[0])) {
                Track t = new Track();
                t.id = Integer.parseInt(f[1]);
                t.albumId = Integer.parseInt(f[2]);
                t.artistId = Integer.parseInt(f[3]);
                t.number = Integer.parseInt(f[4]);
                t.title = f[5];
                t.genre = f[6];
                t.seconds = Integer.parseInt(f[7]);
                t.folder = f[8];
                if (!genres.contains(t.genre)) genres.add(t.genre);
                t.genreId = genres.indexOf(t.genre) + 1;
                String path = "";
                for (String part : t.folder.split("/")) {
                    path = path.isEmpty() ? part : path + "/" + part;
                    if (!folders.contains(path)) folders.add(path);
                }
                tracks.put(t.id, t);
            } else if ("playlist".equals(f[0])) {
                List<Integer> ids = new ArrayList<Integer>();
                for (String id : f[3].split(",")) ids.add(Integer.parseInt(id));
                playlists.put(f[2], ids);
            } else if ("player".equals(f[0])) {
                Player p = new Player();
                p.id = f[1];
                p.name = f[2];
                p.model = f[3];
                p.relative = f.length > 4 && "1".equals(f[4]);
                players.put(p.id, p);
            }
        }
        in.close();
        // each player starts with an album in its playlist, the first one playing
        int album = 1;
        for (Player p : players.values()) {
            p.playback.playlist.addAll(select("album_id", "" + album++));
        }
        Player first = players.values().iterator().next();
        first.playback.mode = "play";
        first.playback.startedAt = System.currentTimeMillis();
    }

    // ----- helpers -----

    static Map<String, String> params(List<String> words) {
        Map<String, String> result = new HashMap<String, String>();
        for (String w : words) {
            if (isParam(w)) result.put(w.substring(0, w.indexOf(':')), w.substring(w.indexOf(':') + 1));
        }
        return result;
    }

    static List<String> positional(List<String> words) {
        List<String> result = new ArrayList<String>();
        for (String w : words) {
            if (!isParam(w)) result.add(w);
        }
        return result;
    }

    /** A "key:value" word; a MAC address such as 00:04:20:12:34:01 is not one. */
    static boolean isParam(String word) {
        return word.matches("[A-Za-z_]+:.*");
    }

    static int toInt(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    String artistName(int id) {
        return id == 0 ? "Various Artists" : artists.get(id);
    }

    int playlistId(String name) {
        return new ArrayList<String>(playlists.keySet()).indexOf(name) + 1;
    }

    String playlistName(int id) {
        List<String> names = new ArrayList<String>(playlists.keySet());
        return id > 0 && id <= names.size() ? names.get(id - 1) : null;
    }

    /** Track ids matching one filter, in album and track order. */
    List<Integer> select(String key, String value) {
        List<Integer> result = new ArrayList<Integer>();
        if ("playlist_id".equals(key)) {
            List<Integer> list = playlists.get(playlistName(toInt(value, 0)));
            if (list != null) result.addAll(list);
            return result;
        }
        for (Track t : tracks.values()) {
            if (("track_id".equals(key) && t.id == toInt(value, -1))
                    || ("album_id".equals(key) && t.albumId == toInt(value, -1))
                    || ("artist_id".equals(key) && (t.artistId == toInt(value, -1)))
                    || ("genre_id".equals(key) && t.genreId == toInt(value, -1))
                    || ("year".equals(key) && albums.get(t.albumId).year == toInt(value, -1))
                    || ("folder_id".equals(key) && (t.folder + "/").startsWith(folders.get(toInt(value, 1) - 1) + "/"))) {
                result.add(t.id);
            }
        }
        return result;
    }

    List<Integer> selectAll(Map<String, String> params) {
        for (String key : new String[]{"track_id", "album_id", "artist_id", "genre_id", "year", "folder_id", "playlist_id"}) {
            if (params.containsKey(key)) return select(key, params.get(key));
        }
        return new ArrayList<Integer>();
    }

    boolean matches(String text, Map<String, String> params) {
        String search = params.get("search");
        return search == null || text.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
    }

    JSONObject song(int id) throws JSONException {
        Track t = tracks.get(id);
        Album a = albums.get(t.albumId);
        JSONObject s = new JSONObject();
        s.put("id", t.id);
        s.put("title", t.title);
        s.put("artist", artists.get(t.artistId));
        s.put("artist_id", t.artistId);
        s.put("album", a.title);
        s.put("album_id", a.id);
        s.put("genre", t.genre);
        s.put("genre_id", t.genreId);
        s.put("duration", t.seconds);
        s.put("tracknum", t.number);
        s.put("year", a.year);
        s.put("compilation", a.compilation ? 1 : 0);
        s.put("coverart", 1);
        s.put("coverid", coverId(a.id));
        s.put("artwork_track_id", coverId(a.id));
        // Every track gets the same type and bitrate and is said to have cover art, and filesize
        // is the length of the generated download (16 bytes per second of the track), where the
        // real server reports each file's own format, rate, art and size.
        s.put("type", "mp3");
        s.put("bitrate", "320kbps CBR");
        s.put("filesize", download(id).length);
        s.put("url", "file:///music/" + t.folder + "/" + t.number + " " + t.title + ".mp3");
        s.put("rating", ratings.containsKey(id) ? ratings.get(id) : 0);
        s.put("remote", 0);
        return s;
    }

    int coverId(int albumId) {
        for (Track t : tracks.values()) {
            if (t.albumId == albumId) return t.id;
        }
        return 0;
    }

    /** The bytes a track download gives: a short header and the title, repeated to the track's length. */
    byte[] download(int id) {
        Track t = tracks.get(id);
        byte[] pattern = ("ID3 " + t.title + " ").getBytes();
        byte[] data = new byte[t.seconds * 16];
        for (int i = 0; i < data.length; i++) data[i] = pattern[i % pattern.length];
        return data;
    }

    /** Colour of an album's cover. */
    int coverColour(int trackId) {
        Track t = tracks.get(trackId);
        int[] colours = {0xC62828, 0x1565C0, 0x2E7D32, 0xF9A825};
        return t == null ? 0x616161 : colours[(t.albumId - 1) % colours.length];
    }

    JSONObject page(String loop, List<JSONObject> items, List<String> pos) throws JSONException {
        int start = pos.size() > 1 ? toInt(pos.get(1), 0) : 0;
        int count = pos.size() > 2 ? toInt(pos.get(2), items.size()) : items.size();
        JSONObject result = new JSONObject();
        result.put("count", items.size());
        JSONArray array = new JSONArray();
        for (int i = start; i < items.size() && i < start + count; i++) array.put(items.get(i));
        result.put(loop, array);
        return result;
    }

    // ----- players -----

    Player player(String id) {
        return id == null ? null : players.get(id);
    }

    List<Player> visiblePlayers() {
        List<Player> result = new ArrayList<Player>();
        for (Player p : players.values()) {
            if (p.connectedTo == null) result.add(p);
        }
        return result;
    }

    /** Moves to the next track when the current one has ended; true when anything changed. */
    boolean tick() {
        boolean changed = false;
        for (Player p : players.values()) {
            Playback b = p.playback;
            if ("play".equals(b.mode) && !b.playlist.isEmpty()
                    && b.time() >= tracks.get(b.playlist.get(b.index)).seconds) {
                if (b.repeat == 1) {
                    jump(b, b.index);
                } else if (b.index + 1 < b.playlist.size() || b.repeat == 2) {
                    jump(b, (b.index + 1) % b.playlist.size());
                } else {
                    b.mode = "stop";
                    b.elapsed = 0;
                }
                changed = true;
            }
        }
        return changed;
    }

    static void jump(Playback b, int index) {
        b.index = index;
        b.elapsed = 0;
        b.startedAt = System.currentTimeMillis();
        if (!b.playlist.isEmpty() && "stop".equals(b.mode)) b.mode = "play";
    }

    static void setMode(Playback b, String mode) {
        b.elapsed = b.time();
        b.startedAt = System.currentTimeMillis();
        b.mode = b.playlist.isEmpty() ? "stop" : mode;
    }

    String syncMaster(Player p) {
        return p.syncMaster != null ? p.syncMaster : (syncSlaves(p.id).isEmpty() ? null : p.id);
    }

    List<String> syncSlaves(String master) {
        List<String> result = new ArrayList<String>();
        for (Player q : players.values()) {
            if (master.equals(q.syncMaster)) result.add(q.id);
        }
        return result;
    }

    // ----- commands -----

    /** True for commands that only read state. */
    static boolean isQuery(List<String> words) {
        if (words.isEmpty()) return true;
        String c = words.get(0);
        return words.contains("?") || Arrays.asList("serverstatus", "status", "menustatus", "artists", "albums",
                "genres", "titles", "songs", "years", "musicfolder", "songinfo", "globalsearch", "trackinfo",
                "contextmenu", "getexternalvolumeinfo", "can", "version", "menu").contains(c)
                || ("settings".equals(c) && words.contains("items"))
                || ("playlists".equals(c) && !words.contains("delete"))
                || ("trackstat".equals(c) && words.contains("getrating"));
    }

    /** Runs one command for a player ("" for the server) and gives its result. */
    public synchronized Object execute(String playerId, List<String> words) throws JSONException {
        List<String> pos = positional(words);
        Map<String, String> params = params(words);
        String command = pos.isEmpty() ? "" : pos.get(0);
        Player player = player(playerId);
        JSONObject result = new JSONObject();

        if ("serverstatus".equals(command)) {
            return serverStatus();
        } else if ("status".equals(command) && player != null) {
            return status(player, pos);
        } else if ("menustatus".equals(command) || "menu".equals(command)) {
            return new JSONArray(Arrays.asList("menustatus", Menus.home(this), "add", playerId));
        } else if ("getexternalvolumeinfo".equals(command)) {
            return new JSONArray(Arrays.asList("getexternalvolumeinfo", "relative:" + (player != null && player.relative ? 1 : 0), "precise:1"));
        } else if ("can".equals(command)) {
            // Only these five are known, so can gives 0 for any other command, albums included,
            // which the real server reports as available.
            List<String> known = Arrays.asList("globalsearch", "getexternalvolumeinfo", "trackstat", "playlist", "mixer");
            result.put("_can", pos.size() > 1 && known.contains(pos.get(1)) ? 1 : 0);
        } else if ("version".equals(command)) {
            // Always 7.9.1, as in serverstatus, whereas the real server reports the version it
            // runs.
            result.put("_version", "7.9.1");
        } else if ("artists".equals(command)) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            TreeSet<Integer> wanted = new TreeSet<Integer>();
            for (int id : params.containsKey("genre_id") ? select("genre_id", params.get("genre_id")) : new ArrayList<Integer>(tracks.keySet())) {
                wanted.add(tracks.get(id).artistId);
            }
            for (int id : wanted) {
                if (!matches(artists.get(id), params)) continue;
                items.add(new JSONObject().put("id", id).put("artist", artists.get(id)).put("textkey", artists.get(id).substring(0, 1)));
            }
            return page("artists_loop", items, pos);
        } else if ("albums".equals(command)) {
            return page("albums_loop", albumList(params), pos);
        } else if ("genres".equals(command)) {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (int i = 0; i < genres.size(); i++) {
                if (matches(genres.get(i), params)) {
                    items.add(new JSONObject().put("id", i + 1).put("genre", genres.get(i)).put("textkey", genres.get(i).substring(0, 1)));
                }
            }
            return page("genres_loop", items, pos);
        } else if ("years".equals(command)) {
            TreeSet<Integer> years = new TreeSet<Integer>(Collections.reverseOrder());
            for (Album a : albums.values()) years.add(a.year);
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (int y : years) items.add(new JSONObject().put("year", y));
            return page("years_loop", items, pos);
        } else if ("titles".equals(command) || "songs".equals(command)) {
            List<Integer> ids = params.keySet().isEmpty() || selectAll(params).isEmpty() && !hasFilter(params)
                    ? new ArrayList<Integer>(tracks.keySet()) : selectAll(params);
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (int id : ids) {
                if (matches(tracks.get(id).title, params)) items.add(song(id));
            }
            return page("titles_loop", items, pos);
        } else if ("musicfolder".equals(command)) {
            return page("folder_loop", folderList(params), pos);
        } else if ("playlists".equals(command)) {
            if (pos.size() > 1 && "tracks".equals(pos.get(1))) {
                List<JSONObject> items = new ArrayList<JSONObject>();
                List<Integer> ids = select("playlist_id", params.get("playlist_id"));
                for (int i = 0; i < ids.size(); i++) items.add(song(ids.get(i)).put("playlist index", i));
                return page("playlisttracks_loop", items, pos.subList(1, pos.size()));
            }
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (String name : playlists.keySet()) {
                if (matches(name, params)) items.add(new JSONObject().put("id", playlistId(name)).put("playlist", name));
            }
            return page("playlists_loop", items, pos);
        } else if ("songinfo".equals(command)) {
            JSONObject song = song(toInt(params.get("track_id"), 1));
            JSONArray loop = new JSONArray();
            for (java.util.Iterator<?> keys = song.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                loop.put(new JSONObject().put(key, song.get(key)));
            }
            result.put("count", loop.length());
            result.put("songinfo_loop", loop);
        } else if ("globalsearch".equals(command)) {
            return page("item_loop", Menus.search(this, params.get("search")), pos.subList(1, pos.size()));
        } else if ("trackinfo".equals(command) || "contextmenu".equals(command)) {
            // "trackinfo items <start> <count>" has one word more than "contextmenu <start> <count>"
            return page("item_loop", Menus.context(this, player, params), "trackinfo".equals(command) ? pos.subList(1, pos.size()) : pos);
        } else if ("trackstat".equals(command)) {
            int track = toInt(pos.size() > 2 ? pos.get(2) : params.get("track_id"), 0);
            if (pos.size() > 1 && "setrating".equals(pos.get(1))) {
                ratings.put(track, toInt(pos.get(3).replace("%", ""), 0));
            }
            result.put("ratingpercentage", ratings.containsKey(track) ? ratings.get(track) : 0);
        } else if ("register".equals(command)) {
            // a sign-in service's stand-in: it keeps what it receives and asks for the next entry
            registered.putAll(params);
            List<String> at = new ArrayList<String>(pos);
            at.remove("new_password");
            return page("item_loop", Menus.register(params), at);
        } else if ("playlistcontrol".equals(command) && player != null) {
            playlistControl(player.playback, params.get("cmd"), selectAll(params));
            result.put("count", selectAll(params).size());
        } else if ("settings".equals(command) && pos.size() > 1 && "items".equals(pos.get(1))) {
            return page("item_loop", Menus.settings(this), pos.subList(1, pos.size()));
        } else if ("settings".equals(command) && pos.size() > 1) {
            settings.put(pos.get(1), pos.size() > 2 ? pos.get(2) : params.containsKey("time") ? params.get("time") : params.get("value"));
        } else if (player != null) {
            return playerCommand(player, pos, params);
        }
        return result;
    }

    static boolean hasFilter(Map<String, String> params) {
        for (String key : new String[]{"track_id", "album_id", "artist_id", "genre_id", "year", "folder_id", "playlist_id"}) {
            if (params.containsKey(key)) return true;
        }
        return false;
    }

    List<JSONObject> albumList(Map<String, String> params) throws JSONException {
        List<Album> list = new ArrayList<Album>();
        List<Integer> filter = hasFilter(params) ? selectAll(params) : null;
        for (Album a : albums.values()) {
            if (filter != null && Collections.disjoint(filter, select("album_id", "" + a.id))) continue;
            if (matches(a.title, params)) list.add(a);
        }
        String sort = params.get("sort");
        // new only reverses the order of the library file, whereas the real server sorts by when
        // each album was added.
        if ("new".equals(sort)) {
            Collections.reverse(list);
        } else if ("artflow".equals(sort)) {
            list.sort((x, y) -> artistName(x.artistId).compareTo(artistName(y.artistId)) * 10000 + x.year - y.year);
        } else {
            list.sort((x, y) -> x.title.compareTo(y.title));
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Album a : list) {
            items.add(new JSONObject().put("id", a.id).put("album", a.title).put("artist", artistName(a.artistId))
                    .put("artist_id", a.artistId).put("year", a.year).put("compilation", a.compilation ? 1 : 0)
                    .put("artwork_track_id", coverId(a.id)).put("textkey", a.title.substring(0, 1)));
        }
        return items;
    }

    List<JSONObject> folderList(Map<String, String> params) throws JSONException {
        String parent = params.containsKey("folder_id") ? folders.get(toInt(params.get("folder_id"), 1) - 1) : "";
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < folders.size(); i++) {
            String f = folders.get(i);
            String up = f.contains("/") ? f.substring(0, f.lastIndexOf('/')) : "";
            if (up.equals(parent)) {
                items.add(new JSONObject().put("id", i + 1).put("filename", f.substring(up.isEmpty() ? 0 : up.length() + 1)).put("type", "folder"));
            }
        }
        for (Track t : tracks.values()) {
            if (t.folder.equals(parent)) {
                items.add(new JSONObject().put("id", t.id).put("filename", t.number + " " + t.title + ".mp3").put("type", "track"));
            }
        }
        return items;
    }

    void playlistControl(Playback b, String cmd, List<Integer> ids) {
        if ("load".equals(cmd)) {
            b.playlist.clear();
            b.playlist.addAll(ids);
            b.mode = "stop";
            jump(b, 0);
        } else if ("insert".equals(cmd)) {
            b.playlist.addAll(b.playlist.isEmpty() ? 0 : b.index + 1, ids);
        } else {
            b.playlist.addAll(ids);
        }
    }

    Object playerCommand(Player p, List<String> pos, Map<String, String> params) throws JSONException {
        Playback b = p.playback;
        String command = pos.get(0);
        String arg = pos.size() > 1 ? pos.get(1) : null;
        JSONObject result = new JSONObject();
        if ("power".equals(command)) {
            if ("?".equals(arg)) return result.put("_power", p.power);
            p.power = arg == null ? 1 - p.power : toInt(arg, p.power);
            if (p.power == 0 && "play".equals(b.mode)) setMode(b, "pause");
        } else if ("play".equals(command)) {
            if ("stop".equals(b.mode)) jump(b, b.index); else setMode(b, "play");
        } else if ("pause".equals(command)) {
            boolean pause = arg == null ? "play".equals(b.mode) : "1".equals(arg);
            setMode(b, pause ? "pause" : "play");
        } else if ("stop".equals(command)) {
            setMode(b, "stop");
            b.elapsed = 0;
        } else if ("mode".equals(command)) {
            if ("?".equals(arg)) return result.put("_mode", b.mode);
            if (arg != null) setMode(b, arg);
        } else if ("time".equals(command)) {
            if ("?".equals(arg)) return result.put("_time", b.time());
            double t = arg.startsWith("+") || arg.startsWith("-") ? b.time() + Double.parseDouble(arg) : Double.parseDouble(arg);
            b.elapsed = Math.max(0, t);
            b.startedAt = System.currentTimeMillis();
        } else if ("mixer".equals(command) && "volume".equals(arg)) {
            String v = pos.size() > 2 ? pos.get(2) : "?";
            if ("?".equals(v)) return result.put("_volume", p.volume);
            int value = v.startsWith("+") || v.startsWith("-") ? p.volume + toInt(v, 0) : toInt(v, p.volume);
            p.volume = Math.max(0, Math.min(100, value));
        } else if ("sync".equals(command)) {
            if ("?".equals(arg)) return result.put("_sync", syncMaster(p) == null ? "-" : syncMaster(p));
            // "<master> sync <player>" adds the player to the master's group; "sync -" leaves it
            Player other = player(arg);
            if (other == null) {
                unsync(p);
            } else if (other != p) {
                unsync(other);
                Player root = p.syncMaster != null ? player(p.syncMaster) : p;
                other.syncMaster = root.id;
                other.playback = root.playback;
            }
        } else if ("connect".equals(command)) {
            unsync(p);
            p.connectedTo = arg;
        } else if ("playlist".equals(command)) {
            playlist(b, pos, params);
        }
        return result;
    }

    /** A player that connects to this server from another: listed here from now on. */
    void arrive(Player from) {
        Player p = players.get(from.id);
        if (p == null) {
            p = new Player();
            p.id = from.id;
            p.name = from.name;
            p.model = from.model;
            p.relative = from.relative;
            players.put(p.id, p);
        }
        p.connectedTo = null;
    }

    void unsync(Player p) {
        Playback copy = new Playback();
        copy.playlist.addAll(p.playback.playlist);
        copy.index = p.playback.index;
        if (p.syncMaster != null) {
            p.syncMaster = null;
            p.playback = copy;
        } else {
            List<String> slaves = syncSlaves(p.id);
            for (String s : slaves) {
                player(s).syncMaster = slaves.get(0).equals(s) ? null : slaves.get(0);
            }
            if (!slaves.isEmpty()) p.playback = copy;
        }
    }

    void playlist(Playback b, List<String> pos, Map<String, String> params) {
        String sub = pos.size() > 1 ? pos.get(1) : "";
        String arg = pos.size() > 2 ? pos.get(2) : null;
        if ("clear".equals(sub)) {
            b.playlist.clear();
            b.index = 0;
            setMode(b, "stop");
            b.elapsed = 0;
        } else if ("shuffle".equals(sub)) {
            // Only the setting changes: the playlist keeps its order and tick plays it in that
            // order, whereas the real server plays a shuffled order.
            b.shuffle = arg == null ? (b.shuffle + 1) % 3 : toInt(arg, 0);
        } else if ("repeat".equals(sub)) {
            b.repeat = arg == null ? (b.repeat + 1) % 3 : toInt(arg, 0);
        } else if ("index".equals(sub) && arg != null && !b.playlist.isEmpty()) {
            int index = arg.startsWith("+") || arg.startsWith("-") ? b.index + toInt(arg, 0) : toInt(arg, 0);
            jump(b, Math.floorMod(index, b.playlist.size()));
            if (!"play".equals(b.mode)) setMode(b, "play");
        } else if ("delete".equals(sub) && arg != null) {
            int index = toInt(arg, -1);
            if (index >= 0 && index < b.playlist.size()) {
                b.playlist.remove(index);
                if (index < b.index || b.index >= b.playlist.size()) b.index = Math.max(0, b.index - 1);
            }
        } else if ("move".equals(sub) && pos.size() > 3) {
            int from = toInt(pos.get(2), -1), to = toInt(pos.get(3), -1);
            if (from >= 0 && from < b.playlist.size() && to >= 0 && to < b.playlist.size()) {
                int current = b.playlist.get(b.index);
                b.playlist.add(to, b.playlist.remove(from));
                b.index = b.index == from ? to : b.playlist.indexOf(current);
            }
        } else if ("save".equals(sub) && arg != null) {
            playlists.put(arg, new ArrayList<Integer>(b.playlist));
        } else if (("add".equals(sub) || "play".equals(sub) || "insert".equals(sub))) {
            List<Integer> ids = params.containsKey("item_id") ? select("track_id", params.get("item_id")) : new ArrayList<Integer>();
            if (ids.isEmpty() && arg != null) {
                for (Track t : tracks.values()) {
                    if (arg.endsWith(t.number + " " + t.title + ".mp3") || arg.equals(t.title)) ids.add(t.id);
                }
            }
            playlistControl(b, "play".equals(sub) ? "load" : "add".equals(sub) ? "add" : "insert", ids);
        }
    }

    JSONObject serverStatus() throws JSONException {
        JSONObject s = new JSONObject();
        s.put("version", "7.9.1");
        s.put("uuid", uuid);
        s.put("info total albums", albums.size());
        s.put("info total artists", artists.size());
        s.put("info total songs", tracks.size());
        s.put("info total genres", genres.size());
        // The rescan flag, the last scan and the counts of players on other servers are fixed
        // here, where the real server reports its actual scan and those players.
        s.put("rescan", 0);
        s.put("lastscan", 1700000000);
        s.put("player count", visiblePlayers().size());
        s.put("other player count", 0);
        s.put("sn player count", 0);
        s.put("browseagelimit", 100);
        s.put("noGenreFilter", 0);
        JSONArray loop = new JSONArray();
        for (Player p : visiblePlayers()) {
            // Every player gets the same address, here and in status, and is always shown as
            // connected, whereas the real server gives each player's own address.
            loop.put(new JSONObject().put("playerid", p.id).put("name", p.name).put("model", p.model)
                    .put("uuid", p.id.replace(":", "")).put("ip", "127.0.0.1:3483").put("canpoweroff", 1)
                    .put("connected", 1).put("isplayer", 1).put("displaytype", "none").put("power", p.power)
                    .put("digitalVolumeControl", 1));
        }
        s.put("players_loop", loop);
        return s;
    }

    JSONObject status(Player p, List<String> pos) throws JSONException {
        Playback b = p.playback;
        JSONObject s = new JSONObject();
        s.put("player_name", p.name);
        s.put("player_ip", "127.0.0.1:3483");
        s.put("player_connected", 1);
        s.put("power", p.power);
        s.put("mode", b.mode);
        s.put("mixer volume", p.volume);
        s.put("playlist repeat", b.repeat);
        s.put("playlist shuffle", b.shuffle);
        s.put("playlist_tracks", b.playlist.size());
        // A hash of the playlist contents, so reloading the same tracks leaves it unchanged,
        // whereas the real server gives the time of the last playlist change.
        s.put("playlist_timestamp", b.playlist.hashCode());
        s.put("can_seek", 1);
        s.put("rate", 1);
        if (syncMaster(p) != null) {
            s.put("sync_master", syncMaster(p));
            s.put("sync_slaves", String.join(",", syncSlaves(syncMaster(p))));
        }
        JSONArray loop = new JSONArray();
        if (!b.playlist.isEmpty()) {
            Track current = tracks.get(b.playlist.get(b.index));
            s.put("playlist_cur_index", b.index);
            s.put("time", b.time());
            s.put("duration", current.seconds);
            s.put("current_title", current.title);
            int start = pos.size() > 1 && !"-".equals(pos.get(1)) ? toInt(pos.get(1), 0) : b.index;
            int count = pos.size() > 2 ? toInt(pos.get(2), 1) : 1;
            for (int i = start; i < b.playlist.size() && i < start + count; i++) {
                loop.put(song(b.playlist.get(i)).put("playlist index", i));
            }
        }
        s.put("playlist_loop", loop);
        s.put("count", b.playlist.size());
        return s;
    }
}
