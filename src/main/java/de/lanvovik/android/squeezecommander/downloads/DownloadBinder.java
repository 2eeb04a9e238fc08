/*
 * In-process binder that hands the bound activity a direct reference to the running
 * DownloadService.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.os.Binder;

public final class DownloadBinder extends Binder {

    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }
}
