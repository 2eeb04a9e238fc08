/*
 * Builds player commands sent on /slim/request. Each constructor fixes suffix and channel to
 * /slim/request, sets no default player and no subscribe tag, and marks the request sticky.
 * CometClient stores that flag as oneShot, so the handler is dropped after its first data message.
 * Because CometClient skips channel matching for paths ending in /slim/request, replies reach the
 * handler only by request id. The static methods supply only the command words; the player id is
 * given when the request is sent.
 */
package de.lanvovik.comet;

public final class PlayerRequest extends CometRequest {
	public PlayerRequest(ResponseListener handler, String... strings) {
		super("/slim/request", "/slim/request", null, -1, true, handler, strings);
	}
	
	/**
	 * Without a handler CometClient registers nothing, so no reply is delivered for this request.
	 */
	public PlayerRequest(String... strings) {
		super("/slim/request", "/slim/request", null, -1, true, null, strings);
	}

	public static PlayerRequest powerOn() {
		return new PlayerRequest("power", "1");
	}

	public static PlayerRequest powerOff() {
		return new PlayerRequest("power", "0");
	}

	public static PlayerRequest queryPower() {
		return new PlayerRequest("power");
	}

	/**
	 * Numbers are sent as strings, e.g. playIndex(3) sends "playlist","index","3".
	 */
	public static PlayerRequest playIndex(int songIndex) {
		return new PlayerRequest("playlist", "index", ""+songIndex);
	}

	public static PlayerRequest nextTrack() {
		return new PlayerRequest("playlist", "index", "+1");
	}

	public static PlayerRequest previousTrack() {
		return new PlayerRequest("playlist", "index", "-1");
	}

	public static PlayerRequest setShuffle(int shuffleMode) {
		return new PlayerRequest("playlist", "shuffle", ""+shuffleMode);
	}

	public static PlayerRequest setRepeat(int repeatMode) {
		return new PlayerRequest("playlist", "repeat", ""+repeatMode);
	}

	public static PlayerRequest clearPlaylist() {
		return new PlayerRequest("playlist", "clear");
	}

	public static PlayerRequest movePlaylistItem(int from, int to) {
		return new PlayerRequest("playlist", "move", ""+from, ""+to);
	}

	public static PlayerRequest deleteTrack(int position) {
		return new PlayerRequest("playlist", "delete", ""+position);
	}

	public static PlayerRequest savePlaylist(String name) {
		return new PlayerRequest("playlist", "save", name);
	}

	public static PlayerRequest play() {
		return new PlayerRequest("play");
	}

	public static PlayerRequest pause() {
		return new PlayerRequest("pause");
	}

	public static PlayerRequest seekTo(int position) {
		return new PlayerRequest("time", ""+position);
	}

    public static PlayerRequest setVolume(String volStr) {
        return new PlayerRequest("mixer", "volume", volStr);
    }

	public static PlayerRequest getRating(ResponseListener handler, int playerId) {
		return new PlayerRequest(handler, "trackstat", "getrating", ""+playerId);
	}

	public static PlayerRequest setRating(int playerId, int rating) {
		// The rating goes out with a percent sign, e.g. 80 becomes "80%".
		return new PlayerRequest("trackstat", "setrating", ""+playerId, rating +"%");
	}

	public static PlayerRequest connectPlayer(String ip) {
		return new PlayerRequest("connect", ip);
	}
	
	public static PlayerRequest syncTo(String ip) {
		return new PlayerRequest("sync", ip);
	}
	
	public static PlayerRequest unsync() {
		return new PlayerRequest("sync", "-");
	}
	
	/**
	 * Returns null for null or empty fragments; e.g. {"play"} becomes "can","play","?".
	 */
	public static PlayerRequest canRequest(ResponseListener listener, String[] fragments) {
        if(fragments != null && fragments.length != 0) {
            // Wrap the fragments as: "can", fragments..., "?"
	        String[] command = new String[fragments.length + 2];
	        command[0] = "can";
	        command[command.length - 1] = "?";
	        for(int i = 0; i < fragments.length; i++) {
	            command[i + 1] = fragments[i];
	        }
	        PlayerRequest request = new PlayerRequest(listener, command);
	        return request;
        } else {
            return null;
        }
	}

}
