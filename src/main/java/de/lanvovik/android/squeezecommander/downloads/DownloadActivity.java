/*
 * Screen that lists the pending downloads and the one in progress. It registers as a DownloadTask
 * listener in onCreate and removes itself in onDestroy. It binds to DownloadService while resumed,
 * so service is non-null only between onServiceConnected and onServiceDisconnected. Service
 * callbacks arrive on other threads, so every UI change is posted through runOnUiThread using
 * ListRefresher and DownloadViewUpdater.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;

import java.util.ArrayList;

public class DownloadActivity extends ListActivity implements ServiceConnection, DownloadTask {

    /**
     * Set from the binder on connect and cleared on disconnect; every user checks it for null
     * first.
     */
    DownloadService service;
    DownloadAdapter adapter;

    /**
     * Visible (non-hidden) queued entries that back the adapter; only ListRefresher rebuilds it,
     * on the UI thread.
     */
    ArrayList<DownloadCallback> downloads = new ArrayList<DownloadCallback>();

    /* Power API */
    private PowerManager.WakeLock wakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static registration; addListener ignores duplicates, and onDestroy removes the entry
        // again.
        DownloadService.addListener(this);

        setContentView(R.layout.downloads);
        adapter = new DownloadAdapter(this, this);
        setListAdapter(adapter);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Keeps the screen on, dimmed, while the list is visible; it is acquired in onResume
            // and released in onPause.
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, DownloadActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, DownloadService.class);
        // Binding in every resume and unbinding in every pause keeps the calls balanced;
        // BIND_AUTO_CREATE starts the service if it is not running.
        bindService(intent, this, Context.BIND_AUTO_CREATE);

        if(wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }


    @Override
    protected void onDestroy() {
        // Removing the activity from the static list stops the service threads from calling back
        // into a destroyed activity.
        DownloadService.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unbindService(this);

        if(wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancelall:
                if (service != null) {
                    Toast.makeText(this, "Removing all downloads from queue...", Toast.LENGTH_LONG).show();
                    service.cancelAll();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * May be called from service threads; the actual work is posted to the UI thread.
     */
    final synchronized void refreshList() {
        runOnUiThread(new ListRefresher(this));
    }

    private void updateView() {
        // Also posted to the UI thread; the runnable reads the current entry from the service when
        // it runs.
        runOnUiThread(new DownloadViewUpdater(this));
    }

    /**
     * Called when the progress of the current download has been updated.
     */
    public final void onQueueChanged() {
        // Refresh the list only while it is still empty; the download view is always updated.
        if (downloads.size() == 0)
            refreshList();
        updateView();
    }

    /**
     * Called when the service has finished its queue. Will cause the activity to finish.
     */
    public final void onFinish() {
        // Reached through FinishNotifier when the queue empties or everything is cancelled.
        finish();
    }

    public final void onUpdate() {
        refreshList();
        updateView();
    }


    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because onBind returns a DownloadBinder and the bind is in-process.
        this.service = ((DownloadBinder)service).service;
    }

    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
