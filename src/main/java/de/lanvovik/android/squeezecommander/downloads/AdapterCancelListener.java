/*
 * Click handler for the cancel button in a queued row of the list. If the activity is bound to the
 * service, it cancels that row's entry and then schedules a list refresh on the UI thread.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.view.View;

    /**
     * OnClick listener for cancellation of list entries (not current)
     */
final class AdapterCancelListener implements View.OnClickListener {
    private DownloadAdapter adapter;
    private DownloadCallback download;

    AdapterCancelListener(DownloadAdapter adapter, DownloadCallback d) {
        this.adapter = adapter;
        download = d;
    }

    public final void onClick(View v) {
        if (adapter.activity.service != null && download != null) {
            adapter.activity.service.cancelDownload(download);
            adapter.activity.refreshList();
        }
    }
}
