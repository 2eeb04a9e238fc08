/*
 * Copies the current player's state into the now-playing screen. It refreshes the controls and
 * reloads the playlist when the loaded count or timestamp differ from the player; otherwise it
 * keeps the list on the current track. It then sets the repeat and shuffle buttons and works out
 * the play position. Finally it picks one of three layouts: no track, player off, or a playing
 * track with seek bar, count, rating and text. Fields on the activity carry state from one run to
 * the next and feed ProgressRunnable.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.os.SystemClock;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.common.NetworkUtils;

final class StatusUpdateRunnable
		implements Runnable {

	final MainActivity activity;

	StatusUpdateRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// Update buttons
			this.activity.controls.refresh();

			// With no current player nothing below runs; the controls were still refreshed above.
			PlayerModel player = SqueezeCommander.getCurrentPlayerOrNull();
			if (player != null) {
				// In playlist edit mode the list is neither reloaded nor auto-scrolled.
				if (!this.activity.playlistEditMode) {
					// A reload needs a connected, initialized player, plus either an idle request
					// whose count differs from the player's or a changed timestamp. For example,
					// 12 loaded versus 13 tracks triggers a load, but not while a load is running.
					if (player.getConnection().isConnected() && player.getInitialized()
							&& ((!this.activity.playlistRequest.isLoading() && this.activity.playlistRequest.getLoadedCount() != player.getPlaylistTracks())
							|| this.activity.savedTime != player.getPlaylistTimestamp())) {
						// The timestamp is saved before loading, so the next run does not start
						// the same load again.
						this.activity.savedTime = player.getPlaylistTimestamp();
						this.activity.playlistRequest.load(player);
					} else if (this.activity.autoScroll
							&& this.activity.savedPosition != player.getPlaylistCurIndex()
							&& player.getPlaylistCurIndex() < this.activity.playlistAdapter.getCount()) {

						// Auto-scroll runs only when the index changed and lies within the loaded
						// rows; index 20 with 15 rows waits for the reload.
						this.activity.savedPosition = player.getPlaylistCurIndex();

						this.activity.playlistAdapter.notifyDataSetChanged();
						this.activity.playlistView.setSelectionFromTop(this.activity.savedPosition, 0);
					}
				}

				Helper.applyRepeatButton(this.activity.repeatButton, player);
				Helper.applyShuffleButton(this.activity.shuffleButton, player);

				// A missing track counts as id 0, so gaining or losing a track also counts as a
				// song change.
				int oldId = this.activity.currentSong != null ? this.activity.currentSong.getId() : 0;
				int newId = player.getCurrentTrack() != null ? player.getCurrentTrack().getId() : 0;
				boolean isSongChanged = newId != oldId;

				this.activity.currentSong = player.getCurrentTrack();
				// firstRun marks playback as not advancing: no track, player off, or mode not 0.
				if (this.activity.currentSong == null || !player.isPower()
						|| player.getMode() != 0) {
					this.activity.firstRun = true;
				} else {
					this.activity.firstRun = false;
				}

				if (this.activity.firstRun) {
					this.activity.currentTime = (int) player.getTime();
				} else {
					// While playing, time is extrapolated from the last status. For example, 30 s
					// plus 4500 ms since that status gives 30 + 4500/1000 = 34, using long
					// division.
					this.activity.currentTime = (int) (player.getTime() + (SystemClock
							.elapsedRealtime() - player
							.getLastStatusTime()) / 1000L);
				}

				this.activity.playlistAdapter.notifyDataSetChanged();

				// No track: show the app name and version with the empty-playlist text, and hide
				// all track details.
				if (this.activity.currentSong == null) {
					this.activity.title = null;
					this.activity.album = null;
					this.activity.artist = null;
					this.activity.artistView.setText(Strings.getString(R.string.APP_NAME) + " v"
							+ Helper.getAppVersion(this.activity.getApplicationContext(), MainActivity.class));
					this.activity.artistView.setVisibility(View.VISIBLE);
					this.activity.artistView.setHorizontallyScrolling(false);
					this.activity.artistView.setHorizontallyScrolling(true);
					this.activity.songView.setText(Strings.getString(R.string.PLAYLIST_EMPTY));
					this.activity.songView.setVisibility(View.VISIBLE);
					this.activity.songView.setHorizontallyScrolling(false);
					this.activity.songView.setHorizontallyScrolling(true);
					this.activity.albumView.setVisibility(View.GONE);
					this.activity.durationView.setVisibility(View.GONE);
					this.activity.seekBar.setVisibility(View.GONE);
					this.activity.timeView.setVisibility(View.INVISIBLE);
					this.activity.trackCountView.setVisibility(View.GONE);
					this.activity.ratingBar.setVisibility(View.GONE);
				} else if (!player.isPower()) {
					// Player off: only the app name with version shows, while artist and album
					// keep their space as INVISIBLE.
					this.activity.title = null;
					this.activity.album = null;
					this.activity.artist = null;
					this.activity.songView.setText(
							this.activity.getString(R.string.APP_NAME_WITH_VERSION,
									Helper.getAppVersion(this.activity.getApplicationContext(), MainActivity.class)));
					this.activity.songView.setVisibility(View.VISIBLE);
					this.activity.songView.setHorizontallyScrolling(false);
					this.activity.songView.setHorizontallyScrolling(true);
					this.activity.artistView.setVisibility(View.INVISIBLE);
					this.activity.albumView.setVisibility(View.INVISIBLE);
					this.activity.durationView.setVisibility(View.GONE);
					this.activity.seekBar.setVisibility(View.GONE);
					this.activity.timeView.setVisibility(View.INVISIBLE);
					this.activity.trackCountView.setVisibility(View.GONE);
					this.activity.ratingBar.setVisibility(View.GONE);
				} else {
					// Remote players get no rating bar, and the rating request below skips them
					// too.
					if (player.isRemote()) {
						this.activity.ratingBar.setVisibility(View.GONE);
					}

					if (player.getConnection() != null
							&& player.getConnection().isTrackStatAvailable()) {
						// A rating is fetched for a new song or while the bar is hidden;
						// PlayerEventListener handles the reply.
						if ((isSongChanged
								|| this.activity.ratingBar.getVisibility() != View.VISIBLE)
								&& this.activity.currentSong != null
								&& !player.isRemote()) {
							player.send(
									PlayerRequest.getRating(new PlayerEventListener(this), this.activity.currentSong.getId()));
						}
					} else {
						this.activity.ratingBar.setVisibility(View.GONE);
					}

					// While seekInProgress is set, the bar and duration text keep their values, so
					// this update does not move the thumb.
					if (!this.activity.seekInProgress) {
						this.activity.seekBar.setMax((int) player.getDuration());
						this.activity.seekBar.setProgress(this.activity.currentTime);
						this.activity.seekOffset = (int) player
								.getDuration();
						this.activity.durationView.setText(Helper.formatDuration(this.activity.seekOffset));
					}
					this.activity.durationView.setVisibility(View.VISIBLE);

					// A duration of 0 or less hides the seek bar and resets seekOffset to 0.
					if (player.getDuration() > 0.0D) {
						this.activity.seekBar.setVisibility(View.VISIBLE);
					} else {
						this.activity.seekBar.setVisibility(View.GONE);
						this.activity.seekOffset = 0;
					}
					this.activity.timeView.setVisibility(View.VISIBLE);

					this.activity.trackCountView.setVisibility(View.VISIBLE);
					// The index is zero-based, so index 4 of 10 tracks shows position 5 of 10.
					this.activity.trackCountView.setText(Strings.getFormattedString(R.string.N_OUT_OF_M,
							player.getPlaylistCurIndex() + 1,
									player.getPlaylistTracks()));

					// Texts are compared with the cached values, so scrolling is reset only when
					// the content changes.
					if (!NetworkUtils.equalsNullSafe(this.activity.title,
							this.activity.currentSong.getTitle())) {
						this.activity.title = this.activity.currentSong.getTitle();
						this.activity.artistView.setHorizontallyScrolling(false);
						this.activity.artistView.setHorizontallyScrolling(true);
					}

					// For remote songs, a non-blank remote title replaces the album line;
					// otherwise the album is used.
					if ((this.activity.currentSong.isRemote())
							&& (this.activity.currentSong.getRemoteTitle() != null)
							&& (this.activity.currentSong.getRemoteTitle().trim().length() > 0)) {
						if (!NetworkUtils.equalsNullSafe(this.activity.album,
								this.activity.currentSong.getRemoteTitle())) {
							this.activity.album = this.activity.currentSong.getRemoteTitle();
							this.activity.albumView.setHorizontallyScrolling(false);
							this.activity.albumView.setHorizontallyScrolling(true);
						}
					} else if (!NetworkUtils.equalsNullSafe(this.activity.album,
							this.activity.currentSong.getAlbum())) {
						this.activity.album = this.activity.currentSong.getAlbum();
						this.activity.albumView.setHorizontallyScrolling(false);
						this.activity.albumView.setHorizontallyScrolling(true);
					}

					if (!NetworkUtils.equalsNullSafe(this.activity.artist,
							this.activity.currentSong.getArtist())) {
						this.activity.artist = this.activity.currentSong.getArtist();
						this.activity.songView.setHorizontallyScrolling(false);
						this.activity.songView.setHorizontallyScrolling(true);
					}

					// songView shows the artist and artistView shows the title; a null or blank
					// value hides its view with GONE.
					if ((this.activity.artist == null) || (this.activity.artist.trim().length() <= 0)) {
						this.activity.songView.setVisibility(View.GONE);
					} else {
						this.activity.songView.setText(this.activity.artist);
						this.activity.songView.setVisibility(View.VISIBLE);
					}

					if ((this.activity.title == null) || (this.activity.title.trim().length() <= 0)) {
						this.activity.artistView.setVisibility(View.GONE);
					} else {
						this.activity.artistView.setText(this.activity.title);
						this.activity.artistView.setVisibility(View.VISIBLE);
					}

					if ((this.activity.album == null) || (this.activity.album.trim().length() <= 0)) {
						this.activity.albumView.setVisibility(View.GONE);
					} else {
						this.activity.albumView.setText(this.activity.album);
						this.activity.albumView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			// Any failure stops this update part way and is only printed; view changes already
			// made stay.
			e.printStackTrace();
		}
	}
}
