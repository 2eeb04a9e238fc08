/*
 * Worker thread that turns queued search criteria into file downloads. run drains the queue: a
 * track_id fetches one track, a folder_id walks folder listings for tracks, a playlist_id walks
 * playlist tracks, and anything else runs as a title search. Listings are fetched in pages of 100.
 * downloadSong builds the server URL and a target path from the app's download settings and starts
 * DownloadService, plus a hidden album-art download when wanted. run ends as soon as the queue is
 * empty, so a run that has returned does not see criteria enqueued afterwards.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.content.Intent;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.downloads.DownloadService;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.squeezer.Item;
import de.lanvovik.squeezer.ListResult;
import de.lanvovik.squeezer.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

final class SongDownloader extends Thread {
    /**
     * Supplies the server queries (preferences), the app settings and the Android context.
     */
    private DownloadQueue host;
    /**
     * Filled by enqueue and drained by run; its elements are criteria maps.
     */
    private LinkedBlockingQueue pending;

    SongDownloader(DownloadQueue factory) {
        this(factory, (byte) 0);
    }

    private SongDownloader(DownloadQueue factory, byte ignored) {
        this.pending = new LinkedBlockingQueue();
        this.host = factory;
    }

    @Override
    public final void run() {
        // Exceptions are caught for each criteria, so a failed fetch ends only its own criteria and
        // the remaining queued ones still run.
        while (this.pending.size() > 0) {
            try {
                // Each criteria is handled fully, all its pages included, before the next one is
                // polled.
                HashMap currentCriteria = (HashMap) this.pending.poll();
                int currentOffset = 0;
                // Results are fetched in pages of 100 until the reported total is reached.
                while (true) {
                    if (currentCriteria.containsKey("track_id")) {
                        int trackId;
                        try {
                            // A non-numeric track_id becomes 0 instead of ending this criteria.
                            trackId = Integer.parseInt((String) currentCriteria.get("track_id"));
                        } catch (NumberFormatException e) {
                            trackId = 0;
                        }
                        // A single track is looked up and downloaded, with no paging.
                        downloadSong((Song) this.host.preferences.getTrackInfo(trackId).getPayload());
                        break;
                    }
                    if (currentCriteria.containsKey("folder_id")) {
                        ListResult currentSongs = this.host.preferences.getFolders(currentOffset, 100, currentCriteria, "J");
                        if (currentSongs != null && currentSongs.getItems() != null) {
                            for (Item currentItem : (ArrayList<Item>) currentSongs.getItems()) {
                                // Items for which isTrack is false are skipped and not followed.
                                // Each track is looked up again to get its full song data.
                                if (currentItem.isTrack()) {
                                    downloadSong((Song) this.host.preferences.getTrackInfo(currentItem.getId()).getPayload());
                                }
                            }
                            int nextOffset = currentOffset + 100;
                            // Paging stops once the next offset reaches the reported count: a
                            // count of 250 fetches offsets 0, 100 and 200, and then 300 ends the
                            // loop.
                            if (nextOffset < currentSongs.getCount()) {
                                currentOffset = nextOffset;
                                continue;
                            }
                        }
                        break;
                    }
                    if (currentCriteria.containsKey("playlist_id")) {
                        ListResult currentSongs = this.host.preferences.getPlaylistTracks(currentOffset, 100, currentCriteria, "alotucCJ");
                        if (currentSongs != null && currentSongs.getItems() != null) {
                            for (Song song : (ArrayList<Song>) currentSongs.getItems()) {
                                downloadSong(song);
                            }
                            int nextOffset = currentOffset + 100;
                            if (nextOffset < currentSongs.getCount()) {
                                currentOffset = nextOffset;
                                continue;
                            }
                        }
                        break;
                    }
                    // With no id key, the criteria map itself filters a title search.
                    ListResult currentSongs = this.host.preferences.getTitles(currentOffset, 100, currentCriteria, "alotucCJ");
                    if (currentSongs == null || currentSongs.getItems() == null) {
                        break;
                    }
                    for (Song song : (ArrayList<Song>) currentSongs.getItems()) {
                        downloadSong(song);
                    }
                    int nextOffset = currentOffset + 100;
                    if (nextOffset >= currentSongs.getCount()) {
                        break;
                    }
                    currentOffset = nextOffset;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadSong(Song song) {
        // Null songs and songs with an id of 0 or below are skipped silently.
        if (song != null && song.getId() > 0) {
            Intent downloadIntent = new Intent(this.host.context, DownloadService.class);
            String songUrl = "http://" + this.host.app.getServerHost() + ":" + this.host.app.getServerPort() + "/music/" + song.getId() + "/download";
            // Transcoding needs the current server to have it enabled and the song's type to be a
            // transcoding source. It then appends the parameters here and decides the file
            // extension below.
            boolean transcode = this.host.app.isTranscodingEnabledFor(SqueezeCommander.getCurrentServer()) && this.host.app.isTranscodingSourceType(song.getType());
            if (transcode) {
                songUrl = songUrl + this.host.app.getTranscodingParams();
            }
            downloadIntent.putExtra("DownloadService_URL", songUrl);
            // The base folder is the download storage plus the download path, with a trailing
            // slash.
            String targetFolder = new File(this.host.app.getDownloadStorage(), this.host.app.getDownloadPath()).getAbsolutePath() + "/";
            String artist;
            // Blank values become null so the fallback names below apply.
            if (song.getArtist() == null || song.getArtist().trim().length() <= 0) {
                artist = null;
            } else {
                artist = song.getArtist().trim();
            }
            String album;
            if (song.getAlbum() == null || song.getAlbum().trim().length() <= 0) {
                album = null;
            } else {
                album = song.getAlbum().trim();
            }
            String title;
            if (song.getTitle() == null || song.getTitle().trim().length() <= 0) {
                title = null;
            } else {
                title = song.getTitle().trim();
            }
            // With artist folders, compilations always go under Various Artists, even when an
            // artist is known. Other songs go under the sanitized artist, or Unknown.
            if (this.host.app.isDownloadStructureArtist()) {
                if (song.isCompilation()) {
                    targetFolder = targetFolder + "Various Artists";
                } else if (artist != null) {
                    targetFolder = targetFolder + Helper.sanitizeFileName(artist);
                } else {
                    targetFolder = targetFolder + "Unknown";
                }
                targetFolder = targetFolder + "/";
            }
            String coverUrl = null;
            String coverPath = null;
            // Album art is fetched only when the album is known and the cover id is neither empty
            // nor "0". It is requested at 300 by 300 and saved as AlbumArt.jpg inside the album
            // folder.
            if (this.host.app.isDownloadStructureAlbum()) {
                if (album != null) {
                    targetFolder = targetFolder + Helper.sanitizeFileName(album);
                    String coverId = song.getCoverId();
                    if (coverId != null && coverId.length() > 0 && !"0".equals(coverId)) {
                        coverUrl = Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(), null, coverId, 300, 300);
                        coverPath = targetFolder + "/AlbumArt.jpg";
                    }
                } else {
                    targetFolder = targetFolder + "Unknown";
                }
                targetFolder = targetFolder + "/";
            }
            String baseName;
            // Original-filename mode uses the sanitized name taken from the URL, or the song id,
            // and ignores the number, artist and album options.
            if (this.host.app.isOriginalFilename()) {
                String originalName = song.getFileNameFromUrl();
                if (originalName != null && originalName.trim().length() > 0) {
                    baseName = targetFolder + Helper.sanitizeFileName(originalName.trim());
                } else {
                    baseName = targetFolder + song.getId();
                }
            } else {
                String fileBase = targetFolder;
                // With all options on, track 3 with title Song, artist X and album Y gives "3.
                // Song - X - Y". A missing title falls back to the song id.
                if (this.host.app.isDownloadFilenamesNum() && song.getTrackNum() > 0) {
                    fileBase = fileBase + song.getTrackNum() + ". ";
                }
                if (title != null) {
                    baseName = fileBase + Helper.sanitizeFileName(title);
                } else {
                    baseName = fileBase + song.getId();
                }
                if (this.host.app.isDownloadFilenamesArtist()) {
                    if (artist != null) {
                        baseName = baseName + " - " + Helper.sanitizeFileName(artist);
                    } else {
                        baseName = baseName + " - Unknown";
                    }
                }
                if (this.host.app.isDownloadFilenamesAlbum()) {
                    if (album != null) {
                        baseName = baseName + " - " + Helper.sanitizeFileName(album);
                    } else {
                        baseName = baseName + " - Unknown";
                    }
                }
            }
            // The extension is the transcoding type when transcoding and the song's own type
            // otherwise, e.g. Song.flac.
            String outputPath = transcode ? baseName + "." + this.host.app.getTranscodingType() : baseName + "." + song.getType();
            // The cover download starts before the song and is marked hidden; the song download is
            // not hidden.
            if (coverUrl != null && coverPath != null) {
                Intent coverIntent = new Intent(this.host.context, DownloadService.class);
                coverIntent.putExtra("DownloadService_URL", coverUrl);
                coverIntent.putExtra("DownloadService_OutFile", coverPath);
                coverIntent.putExtra("DownloadService_CredUser", this.host.app.getServerUser());
                coverIntent.putExtra("DownloadService_CredPass", this.host.app.getServerPassword());
                coverIntent.putExtra("DownloadService_Hidden", true);
                coverIntent.putExtra("DownloadService_RegisterMedia", true);
                this.host.context.startService(coverIntent);
            }
            downloadIntent.putExtra("DownloadService_OutFile", outputPath);
            downloadIntent.putExtra("DownloadService_CredUser", this.host.app.getServerUser());
            downloadIntent.putExtra("DownloadService_CredPass", this.host.app.getServerPassword());
            downloadIntent.putExtra("DownloadService_Hidden", false);
            downloadIntent.putExtra("DownloadService_RegisterMedia", true);
            this.host.context.startService(downloadIntent);
        }
    }

    /**
     * Removes the search key from the caller's own map before queuing it. The method is
     * synchronized, while run polls without this lock.
     */
    public final synchronized void enqueue(HashMap criteria) {
        criteria.remove("search");
        this.pending.add(criteria);
    }
}
