/*
 * List adapter that reads straight from the activity's downloads list, so whoever changes that
 * list must call notifyDataSetChanged, as ListRefresher does. Each row shows the entry's file name
 * and a cancel button wired to that entry.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;

/**
 * Simple list view adapter for the download list
 */
final class DownloadAdapter extends BaseAdapter {

    final DownloadActivity activity;
    private LayoutInflater inflater;

    public DownloadAdapter(DownloadActivity activity, DownloadActivity c) {
        this.activity = activity;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getCount() {
        return activity.downloads.size();
    }

    public final Object getItem(int index) {
        return activity.downloads.get(index);
    }

    public final long getItemId(int index) {
        // The position doubles as the id, so ids shift whenever the list is rebuilt.
        return index;
    }

    public final View getView(int index, View convertView, ViewGroup parent) {
        View v;
        // Recycled rows are reused. The click listener is replaced on every call, so a reused row
        // never cancels its previous entry.
        if (convertView == null) {
            v = inflater.inflate(R.layout.listitem_download, parent, false);
        } else {
            v = convertView;
        }

        TextView dnView = (TextView) v.findViewById(R.id.downloadview_download);
        View cancelButton = v.findViewById(R.id.cancel);

        DownloadCallback entry = (DownloadCallback) getItem(index);
        if (entry != null) {
            dnView.setText(entry.outFile.getName());
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new AdapterCancelListener(this, entry));
        } else {
            dnView.setText(null);
            cancelButton.setVisibility(View.GONE);
        }
        return v;
    }
}
