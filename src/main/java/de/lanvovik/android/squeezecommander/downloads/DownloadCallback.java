/*
 * Mutable state of one download. DownloadThread writes it while fetching, and the list, the
 * progress view and the notification read it.
 */
package de.lanvovik.android.squeezecommander.downloads;

import java.io.File;
import java.net.URL;

/**
 * Download entry. The service keeps a queue of pending entries, which are
 * processed by the DownloadThread one after another.
 */
public final class DownloadCallback {


    /**
     * A user:password string that is sent as HTTP Basic authorization when it is non-null.
     */
    protected String auth;
    protected File outFile;
    protected int bytesFetched;

    /**
     * Content length from the server. It is -1 until connected and stays -1 when no length is
     * sent; values of 0 or less hide the progress display.
     */
    protected int size = -1;
    protected URL url;
    protected boolean success;
    protected boolean register; // set to true if this file should be registered as media
    protected boolean scanned; // set to true after this file was registered as media
    protected boolean active; // set to true, while downloading this
    /**
     * Smoothed bytes per second. Each update keeps 4/5 of the old rate and adds 1/5 of the latest
     * sample.
     */
    protected int rate = 0;
    protected boolean hidden; // kept out of the download list and the start notification
    private DownloadService service;
    private int result;
    private String tag;


    public DownloadCallback(DownloadService s, URL newUrl, String auth, File newFile, String tag, boolean register, boolean hidden) {
        service = s;
        bytesFetched = 0;
        size = -1;
        rate = 0;
        url = newUrl;
        this.auth = auth;
        outFile = newFile;
        this.register = register;
        this.hidden = hidden;
        this.tag = tag;
    }

    public final String toString() {
        return("DownloadEntry: url=" + url + ", outFile=" + outFile.getAbsolutePath()+
                ", register=" + register + " (" + scanned + "), hidden=" + hidden +
                ", tag=" + tag + ", size=" + size + ", bytesFetched=" + bytesFetched +
                ", result=" + result + ", success=" + success);
    }
}
