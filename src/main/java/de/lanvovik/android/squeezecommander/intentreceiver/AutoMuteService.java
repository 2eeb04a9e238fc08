/*
 * Reacts to a phone-state extra by pausing or lowering the volume of the last used player, and
 * restores it when the phone goes idle. It needs mute or pause mode on and a server, a player id
 * and Wi-Fi network info. It then waits up to 20 seconds for the server to answer before sending
 * commands. Whether this service paused playback and the volume before lowering are kept in the
 * app settings between calls. When pause mode is on, mute mode is never applied.
 */
package de.lanvovik.android.squeezecommander.intentreceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.squeezer.CommandResult;
import de.lanvovik.squeezer.Server;
import de.lanvovik.squeezer.ServerStatus;
import de.lanvovik.squeezer.SqueezeConnector;

public class AutoMuteService extends IntentService {

	public AutoMuteService() {
		super("AutoMuteService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("AutoMuteService", "AutoMuteService.onHandleIntent()");
		if (intent==null) {
			return;
		}
		// phoneState is compared with IDLE, OFFHOOK and RINGING below; any other value, or none,
		// sends no play, pause or volume command.
		String phoneState = intent.getStringExtra("de.lanvovik.android.squeezecommander.phonestate");
		
		AppSettings settings = SqueezeCommander.getSettings();
		Server server = settings.getLastServer();
		settings.applyCredentials(server);
		String playerId = settings.getPlayerId();
		ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (!settings.isMuteMode() && !settings.isPauseMode()) {
			Log.d("AutoMuteService", "Neither AutoMute nor AutoPause enabled.");
			return;
		}
		
		if (server == null || playerId == null || cmgr == null || cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null)
		{
			if(server == null){
				Log.w("AutoMuteService", "Server undefined");
			}
			if(playerId == null){
				Log.w("AutoMuteService", "Player undefined");
			}
			if(cmgr == null || cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null){
				Log.w("AutoMuteService", "ConnectivityManager error");
			}
			Log.w("AutoMuteService", "Unable to auto mute/pause");
			
			return;
		}
		
		long begin = System.currentTimeMillis();
		CommandResult status = null;
		// retry for up to 20 seconds until the server answers
		while ((status == null || status.getPayload()==null) && System.currentTimeMillis()<begin+20000L) {
			Log.i("AutoMuteService", "Trying to connect to server: "+server);
			try {
				status = SqueezeConnector.initializePlayer(server);
			} catch (Exception ex) {
				Log.w("AutoMuteService", "Unable to connect: "+ex.getMessage());
			}
			Log.i("AutoMuteService", "status="+status+", val="+(status==null?null:(ServerStatus)status.getPayload()));
		}
		Log.i("AutoMuteService", "We had to wait "+(System.currentTimeMillis()-begin)+"ms for the Server!");
			
		// After 20 seconds without a payload the service gives up without touching the player.
		if(status == null || status.getPayload() == null){
			Log.w("AutoMuteService", "Unable to connect to server, sorry...");
			return;
		}
		
		SqueezeConnector conn = new SqueezeConnector(server);
		Log.d("AutoMuteService", "#### Auto Mute: " + settings.isMuteMode() + ", Auto Pause: " + settings.isPauseMode()+", Server: "+server+", PlayerId: "+playerId+" ####");
		if(settings.isPauseMode()){
			CommandResult result = conn.getPlayerMode(settings.getPlayerId());
			if(result.getCode() != 0){
				Log.w("AutoMuteService", "Unable to get current play mode...");
				return;
			}
			// A payload of 0 counts as playing; the payload must be an Integer for this cast.
			boolean isPlaying = ((Integer)result.getPayload()) == 0;
			Log.d("AutoMuteService", "##### isPlaying: " + isPlaying + ", Saved Mode: " + settings.isPendingUpdate() + " #####");
			if ("IDLE".equals(phoneState)) {
				// Playback resumes only if this service paused it and the player is not already
				// playing; the flag is cleared either way.
				if(settings.isPendingUpdate() && ! isPlaying){
					Log.d("AutoMuteService", "Phone Idle -> restore playback");
					conn.play(settings.getPlayerId());
				}
				settings.setPendingUpdate(false);
				return;
			} else if("OFFHOOK".equals(phoneState) || "RINGING".equals(phoneState)){
				Log.d("AutoMuteService", "Phone Offhook/Ringing -> pausing playback");
				// The flag is ORed, so a second ring while already paused keeps the earlier true
				// instead of overwriting it with the now false playing state.
				settings.setPendingUpdate(isPlaying || settings.isPendingUpdate());
				conn.pause(settings.getPlayerId());
				return;
			}
			return;
		}
			
		if(settings.isMuteMode()){
			CommandResult result =  conn.getVolume(settings.getPlayerId());
			if(result.getCode() != 0){
				Log.w("AutoMuteService", "Unable to get current volume level...");
				return;
			}
			int curr = (Integer) result.getPayload();
			Log.d("AutoMuteService", "##### Current Volume: " + curr + ", Saved Volume: " + settings.getSavedVolume() + " #####");
			int saved = settings.getSavedVolume();
			if ("IDLE".equals(phoneState)) {
				// A saved volume of -1 means there is nothing to restore, and restoring resets it
				// to -1.
				if(saved >= 0){
					Log.d("AutoMuteService", "Phone Idle -> restoring original volume (" + saved + ")");
					conn.setVolume(settings.getPlayerId(), saved);
					settings.setSavedVolume(-1);
				}
			} else if ("OFFHOOK".equals(phoneState) || "RINGING".equals(phoneState)) {
				// Only the first off-hook or ringing event saves and lowers the volume, so a later
				// one cannot save the already lowered level. For example, volume 80 with 30
				// percent gives 80 * 0.7 = 56, truncated to an int.
				if (saved < 0) {
					settings.setSavedVolume(curr);
					int vol = settings.getAutoMutePercent();
					int newVol = (int) (curr * (1.0f - vol / 100.0f));
					Log.d("AutoMuteService", "Phone OffHook/Ringing -> reducing volume by " + vol + "% (" + curr + " -> " + newVol + ")");
					conn.setVolume(settings.getPlayerId(), newVol);
				}
			}
		}
	}

}
