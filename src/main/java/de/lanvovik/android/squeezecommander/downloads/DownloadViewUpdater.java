/*
 * UI-thread runnable that redraws the panel for the download in progress. It reads the current
 * entry from the bound service and shows its name, a cancel button wired to that entry, and
 * progress when the size is known. With no current download the panel is blanked; with no bound
 * service nothing changes.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;

    /**
     * Runnable (to run on UI main thread) which updates the download view
     */
final class DownloadViewUpdater implements Runnable {

    final DownloadActivity activity;

    DownloadViewUpdater(DownloadActivity a) {
        activity = a;
    }

    public final void run() {
        if (activity.service != null) {
            // Read under the service lock, but the fields below are updated by the download thread
            // without it, so they may come from slightly different moments.
            DownloadCallback current = activity.service.getCurrent();

            TextView dnView = (TextView) activity.findViewById(R.id.downloadview_download);
            View cancelButton = activity.findViewById(R.id.cancel);
            ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressbar);
            View frame = activity.findViewById(R.id.progressframe);
            if (current != null) {
                dnView.setText(current.outFile.getName());
                cancelButton.setVisibility(View.VISIBLE);
                // A new listener each time, so the button always cancels the entry shown now.
                cancelButton.setOnClickListener(new CancelClickListener(this, current));
                // An unknown length (-1) or an empty response hides the progress frame.
                if (current.size > 0) {
                    frame.setVisibility(View.VISIBLE);
                    TextView progressText = (TextView) activity.findViewById(R.id.progresstext);
                    progressBar.setMax(current.size);
                    progressBar.setProgress(current.bytesFetched);
                    // Example: 1048576 of 3145728 bytes at 102400 B/s shows "1024kb / 3072kb
                    // (100kb/s): 20s left", the seconds being truncated from 20.48.
                    String sizes = (current.bytesFetched / 1024) + "kb / " + (current.size / 1024) + "kb (" + (current.rate / 1024) + "kb/s)";
                    if (current.size > 0 && current.rate > 0) {
                        sizes += ": " + ((current.size - current.bytesFetched) / current.rate) + "s left";
                    }
                    progressText.setText(sizes);
                } else {
                    frame.setVisibility(View.GONE);
                }
            } else {
                dnView.setText(null);
                cancelButton.setVisibility(View.GONE);
                frame.setVisibility(View.GONE);
            }
        }
    }
}
