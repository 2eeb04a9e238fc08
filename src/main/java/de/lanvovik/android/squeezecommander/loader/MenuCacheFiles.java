/*
 * Derives cache file locations from a query: its words and key words are joined, hashed and placed
 * in the menu cache folder of the given server, with an ending that tells the cache kinds apart.
 */
package de.lanvovik.android.squeezecommander.loader;

import java.io.File;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.comet.CometListener;

/** The cache file of a query, in the menu cache folder of its server. */
final class MenuCacheFiles {

    private MenuCacheFiles() {
    }

    static File getCacheFile(String[] query, String[] keys, CometListener server) {
        return cacheFile(query, keys, server, ".json");
    }

    /** Named by the query's words; the ending tells the kinds of cache apart. */
    static File cacheFile(String[] query, String[] keys, CometListener server, String ending) {
        StringBuilder name = new StringBuilder();
        for (String[] part : new String[][]{query, keys}) {
            // A null query or null keys array is skipped instead of failing.
            if (part != null) {
                for (String word : part) {
                    // Every word gets a trailing space, so query {"a", "b"} with no keys gives "a
                    // b ", and the hex of that string's hashCode names the file.
                    name.append(word).append(' ');
                }
            }
        }
        return new File(SqueezeCommander.getSettings().getMenuCacheDir(server),
                Integer.toHexString(name.toString().hashCode()) + ending);
    }

    static void deleteCacheFile(String[] query, String[] keys, CometListener server) {
        // The boolean from File.delete is dropped, so a missing file is ignored without notice.
        getCacheFile(query, keys, server).delete();
    }
}
