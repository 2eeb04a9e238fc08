/*
 * Loads a JSON item list from the server in pages of 100 through a comet Subscription and keeps a
 * disk copy keyed by the query arguments and cache keys. For the first page of an inactive loader
 * with a cache file, it reads that file in a background task. It also sends a one-row query whose
 * LastChangedListener lets validateCache compare the server's lastChanged with the recorded value.
 * Otherwise itemAt subscribes page by page. Once no page is missing, it signals a change and, when
 * a timestamp is known, writes the cache with SaveJsonCacheTask.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;
import android.util.Log;

import de.lanvovik.android.squeezecommander.mainmenu.MenuItemHelper;
import de.lanvovik.android.squeezecommander.util.BrowseUtils;
import de.lanvovik.comet.CometListener;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.json.model.JsonItem;

import java.io.File;
import java.util.ArrayList;

public class DirectLoader extends ItemListLoader {
    /**
     * -1 means no timestamp has been recorded; validateCache skips its check while this is
     * negative.
     */
    long cacheTimestamp = -1;
    Subscription request;
    private String[] cacheKeys;
    private CometListener callback;
    private String[] queryArgs;

    public DirectLoader(Handler handler, CometListener callback, String[] queryArgs, String[] cacheKeys, String countKey, String loopKey) {
        super(handler, countKey, loopKey);
        this.callback = callback;
        this.queryArgs = queryArgs;
        this.cacheKeys = cacheKeys;
    }

    @Override
    public void start() {
        if (!isComplete()) {
            // Any earlier subscription is cancelled before a new one is built, so only one stays
            // open.
            closeRequest();
            this.cacheTimestamp = -1;
            if (findFirstMissing() >= 0 && this.listener != null) {
                notifyLoaded();
            }
            this.request = new Subscription(new ContentListener(this), this.queryArgs, 100, null, getCacheKeys());
            this.request.setCountKey(this.listKey);
            itemAt(findFirstMissing());
        }
    }

    @Override
    public final void stop() {
        closeRequest();
    }

    /**
     * Steps over page starts 0, 100, 200 below totalCount and returns the first one not yet
     * covered by items. A totalCount of 250 with 120 items yields 200. When all pages are covered
     * the result is -1, and an unknown total yields 0.
     */
    final int findFirstMissing() {
        int i = 0;
        if (this.totalCount >= 0) {
            int i2 = -1;
            synchronized (this.items) {
                while (true) {
                    if (i >= this.totalCount) {
                        break;
                    }
                    if (this.items.size() <= i) {
                        i2 = i;
                        break;
                    }
                    i += 100;
                }
            }
            return i2;
        }
        return 0;
    }

    private void closeRequest() {
        if (this.request != null) {
            this.request.cancel(this.callback);
            this.request = null;
        }
    }

    protected final void validateCache() {
        if (this.currentItem != null && this.cacheTimestamp >= 0) {
            long cacheTimestamp = getCacheTimestamp();
            if (cacheTimestamp != this.cacheTimestamp) {
                Log.d("AbstractDirectLoader", "Cache tainted! " + cacheTimestamp + " != " + this.cacheTimestamp + "!");
                // saveCache deletes the stale file and clears the active flag before clearAll
                // runs.
                saveCache();
                clearAll();
                return;
            }
            Log.d("AbstractDirectLoader", "Cache valid! " + cacheTimestamp + " == " + this.cacheTimestamp + "!");
        }
    }

    protected void showResult(JsonItem jsonItem) {
        BrowseUtils.applyActionIcon(jsonItem);
    }

    protected final void parseResponse(JsonItem jsonItem) {
        if (jsonItem.has("error")) {
            this.name = jsonItem.getString("error");
        } else if (jsonItem.has("networkerror")) {
            this.name = jsonItem.getString("networkerror");
        }
        jsonItem.getInt("offset");
        // Textarea text is looked up only when no error was found, and window.textarea is
        // preferred over base.window.textarea.
        if (this.name == null) {
            JsonItem window = jsonItem.getObject("window");
            if (window == null || !window.has("textarea")) {
                JsonItem base = jsonItem.getObject("base");
                if (base != null) {
                    JsonItem baseWindow = base.getObject("window");
                    if (baseWindow != null && baseWindow.has("textarea")) {
                        this.name = baseWindow.getString("textarea");
                        Log.d("AbstractDirectLoader", "Found base.window.textarea: " + this.name);
                        return;
                    }
                    return;
                }
                return;
            }
            this.name = window.getString("textarea");
            Log.d("AbstractDirectLoader", "Found window.textarea: " + this.name);
        }
    }

    final void itemAt(int i) {
        // An active loader deletes its cache file and then falls through to fetch page i from the
        // network.
        if (this.active) {
            saveCache();
        } else if (i == 0 && getCacheFile().exists() && !BrowseUtils.isRandomHierarchy(getCacheKeys())) {
            new DiskReadTask(this).execute(new Void[0]);
            this.cacheTimestamp = -1;
            ArrayList arrayList = new ArrayList();
            for (String arg : this.queryArgs) {
                arrayList.add(arg);
            }
            arrayList.add("0");
            arrayList.add("1");
            String[] extraKeys = getCacheKeys();
            if (extraKeys != null) {
                for (String key : extraKeys) {
                    arrayList.add(key);
                }
            }
            PlayerRequest playerRequest = new PlayerRequest(new LastChangedListener(this), (String[]) arrayList.toArray(new String[0]));
            this.callback.send(playerRequest);
            return;
        }
        // A page start inside the known total, or any start while the total is unknown, is
        // subscribed for 100 items. A -1 from findFirstMissing, or a start past the end, means
        // everything is loaded.
        if (i >= 0 && (i < this.totalCount || this.totalCount < 0)) {
            try {
                if (this.callback != null) {
                    this.callback.send(this.request.subscribe(new ItemChangeListener(this), i, 100));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notifyChanged();
            if (getCacheTimestamp() > 0) {
                new SaveJsonCacheTask(this).execute(new Void[0]);
            }
        }
    }

    /**
     * Writes nothing: it deletes the cache file for this query and clears the active flag.
     */
    final void saveCache() {
        MenuCacheFiles.deleteCacheFile(this.queryArgs, getCacheKeys(), this.callback);
        this.active = false;
    }

    final File getCacheFile() {
        return MenuCacheFiles.getCacheFile(this.queryArgs, getCacheKeys(), this.callback);
    }

    private long getCacheTimestamp() {
        return MenuItemHelper.getLong(this.currentItem, new String[]{"lastChanged"});
    }

    protected String[] getCacheKeys() {
        return this.cacheKeys;
    }
}
