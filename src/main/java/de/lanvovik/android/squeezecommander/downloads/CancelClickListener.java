/*
 * Click handler for the cancel button of the download in progress. If the activity is bound, it
 * cancels that entry, which restarts the download thread, and then schedules a list refresh.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.view.View;

    /**
     * OnClick listener for cancellation of ongoing (current) download
     */
final class CancelClickListener implements View.OnClickListener {
    private DownloadViewUpdater updater;
    private DownloadCallback download;

    CancelClickListener(DownloadViewUpdater updater, DownloadCallback d) {
        this.updater = updater;
        download = d;
    }

    public final void onClick(View v) {
        if (updater.activity.service != null && download != null) {
            updater.activity.service.cancelDownload(download);
            updater.activity.refreshList();
        }
    }
}
