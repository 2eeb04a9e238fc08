/*
 * Loads a DirectLoader's cached rows from its cache file in the background and swaps them in
 * afterwards. The whole file must read back before anything changes. Any exception, such as a
 * missing file or a wrong type, makes the result null.
 */
package de.lanvovik.android.squeezecommander.loader;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import com.commonsware.cwac.async.AsyncTaskEx;

import de.lanvovik.format.json.model.JsonItem;

/**
 * Reads back what SaveJsonCacheTask wrote: the response as text, an int count, then each item as
 * text. The rows replace the loader's rows; an unreadable file leaves them as they are.
 */
final class DiskReadTask extends AsyncTaskEx {
    private final DirectLoader loader;

    DiskReadTask(DirectLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(loader.getCacheFile()));
            try {
                Object[] result = new Object[2];
                // The read order must match the writer: the response text, an int count, then that
                // many item texts.
                result[0] = new JsonItem((String) in.readObject());
                int count = in.readInt();
                ArrayList rows = new ArrayList();
                for (int i = 0; i < count; i++) {
                    rows.add(new JsonItem((String) in.readObject()));
                }
                result[1] = rows;
                return result;
            } finally {
                // The stream is closed even when reading fails partway, and the partial rows are
                // dropped.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Object[] read = (Object[]) result;
            loader.currentItem = (JsonItem) read[0];
            // The swap holds the items lock, so readers never see a half-filled list.
            synchronized (loader.items) {
                loader.items.clear();
                loader.items.addAll((ArrayList) read[1]);
            }
            // The total becomes the number of rows read. With 3 rows, the listener hears progress
            // 3 of 3 and then completion.
            loader.totalCount = loader.items.size();
            loader.notifyRangeChanged(loader.items.size(), loader.totalCount);
            loader.notifyChanged();
        }
    }
}
