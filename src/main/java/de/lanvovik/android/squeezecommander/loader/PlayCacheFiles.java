package de.lanvovik.android.squeezecommander.loader;

import java.io.File;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.comet.CometListener;

/** The cache file of a menu query, in the menu cache folder of its server. */
final class PlayCacheFiles {

    private PlayCacheFiles() {
    }

    static File getCacheFile(String[] query, String[] keys, CometListener server) {
        StringBuilder name = new StringBuilder();
        for (String[] part : new String[][]{query, keys}) {
            if (part != null) {
                for (String word : part) {
                    name.append(word).append(' ');
                }
            }
        }
        return new File(SqueezeCommander.getSettings().getMenuCacheDir(server),
                Integer.toHexString(name.toString().hashCode()) + ".json");
    }

    static void deleteCacheFile(String[] query, String[] keys, CometListener server) {
        getCacheFile(query, keys, server).delete();
    }
}
