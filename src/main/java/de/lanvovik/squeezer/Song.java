/*
 * Builds one track's metadata either from a Jackson streaming parser or from an already parsed
 * JsonItem, reading the same keys in both paths. In the parser path unknown keys are skipped, and
 * a parse error is printed while the fields read so far are kept. The optional buttons value fills
 * a four-slot array indexed repeat 0, shuffle 1, rew 2, fwd 3. The other methods are getters, plus
 * getFileNameFromUrl, which derives a name from url.
 */
package de.lanvovik.squeezer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.player.json.JsonValues;

import java.io.Serializable;
import java.net.URLDecoder;

public class Song implements Serializable {

	private int id;
	/**
	 * String fields start as empty strings, so a key missing in the parser path leaves "" rather
	 * than null; the JsonItem path overwrites them with whatever getString returns.
	 */
	private String title ="";
	private String genre	= "";
	private String genres	= "";
	private String genreIds	= "";
	private String artist	= "";
	private String album	= "";	
	private String comment	= "";
	private String type		= "";
	private String tagVersion = "";
	private String bitrate	= "";
	private double duration;
	private int trackNum;
	private int year;
	private int disc;
	private int discCount;
	private double bpm;
	private int fileSize;
	private boolean coverArt;
	private String artworkTrackId;
	private int artistId;
	private int genreId;
	private int albumId;
	private long modificationTime;
	private boolean compilation;
	private int replayGain;
	private int albumReplayGain;
	private double rating;
	private double sampleRate;
	private int sampleSize;
	private String url ="";
	private String lyrics = "";
	private boolean remote;
	private String remoteTitle = "";
	private String coverId = "";
	private String artworkUrl = "";
	private String infoLink = "";
	/**
	 * Null until a buttons object is seen; after that there are four slots, any of which may stay
	 * null.
	 */
	private Button[] buttons;
	private int playlistIndex;

	public Song(final JsonParser parser) {
		try {
			// A START_ARRAY current token switches to reading a list of small objects, e.g.
			// [{"id":"5"},{"title":"x"}], instead of a single object.
			boolean isArray = parser.getCurrentToken() == JsonToken.START_ARRAY;
			// && binds tighter than ||. In object mode the loop stops at END_OBJECT, in array mode
			// at END_ARRAY, and in both modes at end of input.
			while (parser.nextToken() != null && (parser.getCurrentToken() != JsonToken.END_OBJECT && !isArray || parser.getCurrentToken() != JsonToken.END_ARRAY && isArray)) {
				if (isArray) {
					// Steps over the boundaries between the small objects so that the current
					// token is a field name again.
					while (parser.getCurrentToken() == JsonToken.START_OBJECT || parser.getCurrentToken() == JsonToken.END_OBJECT) {
						parser.nextToken();
					}
					// The array can end right after an object boundary, with no field left to
					// read.
					if (parser.getCurrentToken() == JsonToken.END_ARRAY)
						break;
				}

				final String key = parser.getCurrentName();
				// Moves from the field name to its value; each branch below reads that value and
				// continues with the next name.
				parser.nextToken();

				if ("id".equals(key)) {
					id = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("title".equals(key)) {
					title = parser.getText();
					continue;
				}
				if ("genre".equals(key)) {
					genre = parser.getText();
					continue;
				}
				if ("genres".equals(key)) {
					genres = parser.getText();
					continue;
				}
				if ("genre_id".equals(key)) {
					genreId = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("genre_ids".equals(key)) {
					genreIds = parser.getText();
					continue;
				}
				if ("artist".equals(key)) {
					artist = parser.getText();
					continue;
				}
				if ("artist_id".equals(key)) {
					artistId = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("album".equals(key)) {
					album = parser.getText();
					continue;
				}
				if ("album_id".equals(key)) {
					albumId = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("duration".equals(key)) {
					duration = JsonValues.parseFloat(parser.getText());
					continue;
				}
				if ("disc".equals(key)) {
					disc = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("disccount".equals(key)) {
					discCount = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("tracknum".equals(key)) {
					trackNum = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("year".equals(key)) {
					year = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("bpm".equals(key)) {
					bpm = JsonValues.parseFloat(parser.getText());
					continue;
				}
				if ("comment".equals(key)) {
					comment = parser.getText();
					continue;
				}
				if ("type".equals(key)) {
					type = parser.getText();
					continue;
				}
				if ("tagversion".equals(key)) {
					tagVersion = parser.getText();
					continue;
				}
				if ("bitrate".equals(key)) {
					bitrate = parser.getText();
					continue;
				}
				if ("filesize".equals(key)) {
					fileSize = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("coverart".equals(key)) {
					final String covArt = parser.getText();
					// Only a non-empty value other than "0" counts as having art: "1" gives true,
					// "0" or "" gives false.
					coverArt = covArt != null && covArt.length() > 0 && !covArt.equals("0");
					continue;
				}
				if ("artwork_track_id".equals(key)) {
					artworkTrackId = parser.getText();
					continue;
				}

				if ("modificationTime".equals(key)) {
					modificationTime = JsonValues.parseLong(parser.getText());
					continue;
				}
				if ("compilation".equals(key)) {
					compilation = JsonValues.parseBoolean(parser.getText());
					continue;
				}
				if ("replay_gain".equals(key)) {
					replayGain = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("album_replay_gain".equals(key)) {
					albumReplayGain = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("rating".equals(key)) {
					rating = JsonValues.parseFloat(parser.getText());
					continue;
				}
				if ("samplerate".equals(key)) {
					sampleRate = JsonValues.parseFloat(parser.getText());
					continue;
				}
				if ("samplesize".equals(key)) {
					sampleSize = JsonValues.parseInt(parser.getText());
					continue;
				}
				if ("url".equals(key)) {
					url = parser.getText();
					continue;
				}
				if ("lyrics".equals(key)) {
					lyrics = parser.getText();
					continue;
				}
				if ("remote".equals(key)) {
					remote = JsonValues.parseBoolean(parser.getText());
					continue;
				}
				if ("remote_title".equals(key)) {
					remoteTitle = parser.getText();
					continue;
				}

				if ("coverid".equals(key)) {
					coverId = parser.getText();
					continue;
				}
				if ("artwork_url".equals(key)) {
					artworkUrl = parser.getText();
					continue;
				}
				if ("buttons".equals(key)) {
					if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
						// Slots are 0 repeat, 1 shuffle, 2 rew and 3 fwd; a name outside these
						// four sets no slot.
						buttons = new Button[4];
						while (parser.nextToken() != null && parser.getCurrentToken() != JsonToken.END_OBJECT) {
							int extractPos = -1;
							// On a field-name token getText returns the name itself.
							final String button = parser.getText();
							if ("repeat".equals(button)) {
								extractPos = 0;
							} else if ("shuffle".equals(button)) {
								extractPos = 1;
							} else if ("rew".equals(button)) {
								extractPos = 2;
							} else if ("fwd".equals(button)) {
								extractPos = 3;
							}

							parser.nextToken(); // Next: button value
							if (extractPos != -1) {
								if (parser.getCurrentToken() ==  JsonToken.START_OBJECT) {
									// Button reads an object value from the parser's current
									// position.
									buttons[extractPos] = new Button(parser);
								} else {
									// For a scalar value, 0 maps to Button.DEFAULT and 1 to
									// Button.EMPTY; any other number leaves the slot null.
									final int status = JsonValues.parseInt(parser.getText());
									if (status == 0) {
										buttons[extractPos] = Button.DEFAULT;
									} else if (status == 1) {
										buttons[extractPos] = Button.EMPTY;
									}
								}
							}
						}
					}
					continue;
				}

				if("info_link".equals(key)) {
					infoLink = parser.getText();
					continue;
				}

				// This key contains a space, "playlist index", in both constructors.
				if ("playlist index".equals(key)) {
					playlistIndex = JsonValues.parseInt(parser.getText());
					continue;
				}

				// Skips a nested object or array under an unknown key; for a plain value it does
				// nothing, and the next pass moves on.
				parser.skipChildren();
			}

		} catch (final Exception ex) {
			// The error is swallowed, and the Song keeps whatever fields were read before it.
			ex.printStackTrace();
		}

	}
	
	public Song(JsonItem item) {
		this.id = item.getInt("id");
		this.title = item.getString("title");
		this.genre = item.getString("genre");
		this.genres = item.getString("genres");
		this.genreId = item.getInt("genre_id");
		this.genreIds = item.getString("genre_ids");
		this.artist = item.getString("artist");
		this.artistId = item.getInt("artist_id");
		this.album = item.getString("album");
		this.albumId = item.getInt("album_id");
		this.duration = item.getDouble("duration");
		this.disc = item.getInt("disc");
		this.discCount = item.getInt("disccount");
		this.trackNum = item.getInt("tracknum");
		this.year = item.getInt("year");
		this.bpm = item.getDouble("bpm");
		this.comment = item.getString("comment");
		this.type = item.getString("type");
		this.tagVersion = item.getString("tagversion");
		this.bitrate = item.getString("bitrate");
		this.fileSize = item.getInt("filesize");
		String covArt = item.getString("coverart");
		this.coverArt = covArt != null && covArt.length() > 0 && !covArt.equals("0");
		
		this.artworkTrackId = item.getString("artwork_track_id");
		this.modificationTime = item.getLong("modificationTime");
		// Here compilation and remote are true when their int value is positive, whereas the
		// parser path passes the text to JsonValues.parseBoolean.
		this.compilation = item.getInt("compilation") > 0;
		this.replayGain = item.getInt("replay_gain");
		this.albumReplayGain = item.getInt("album_replay_gain");
		this.rating = item.getDouble("rating");
		this.sampleRate = item.getDouble("samplerate");
		this.sampleSize = item.getInt("samplesize");
		this.url = item.getString("url");
		this.lyrics = item.getString("lyrics");
		this.remote = item.getInt("remote") > 0;
		this.remoteTitle = item.getString("remote_title");
		
		this.artworkUrl = item.getString("artwork_url");
		this.coverId = item.getString("coverid");
		this.infoLink = item.getString("info_link");
		this.playlistIndex = item.getInt("playlist index");
		
		// buttons stays null when the item has no buttons entry.
		JsonItem item2 = item.getItem("buttons");
		if(item2 != null) {
			buttons = new Button[4];
			parseButton(item2, "repeat");
			parseButton(item2, "shuffle");
			parseButton(item2, "rew");
			parseButton(item2, "fwd");
		}
	}
	
	/**
	 * Requires buttons to be allocated already; uses the same slot order as the parser path.
	 */
	private void parseButton(JsonItem item, String name) {
		Object value = item.get(name);
		int extractPos = -1;
		if ("repeat".equals(name)) {
			extractPos = 0;
		} else if ("shuffle".equals(name)) {
			extractPos = 1;
		} else if ("fwd".equals(name)) {
			extractPos = 3;
		} else if ("rew".equals(name)) {
			extractPos = 2;
		}
		if (extractPos != -1) {
			// A string value goes through parseBoolean, where true gives EMPTY and false gives
			// DEFAULT; a value of any other type leaves the slot null.
			if(value instanceof String) {
				if(JsonValues.parseBoolean((String)value)) {
					buttons[extractPos] = Button.EMPTY;
				} else {
					buttons[extractPos] = Button.DEFAULT;
				}
			} else if(value instanceof JsonItem) {
				buttons[extractPos] = new Button((JsonItem)value);
			}
		}
			
	}

	public final int getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final double getDuration() {
		return duration;
	}

	public final int getTrackNum() {
		return trackNum;
	}

	public final int getYear() {
		return year;
	}
	
	public final String getType(){
		return type;
	}

	public final boolean hasCoverArt() {
		return coverArt;
	}

	public final String getCoverId() {
		return coverId;
	}

	public final String getArtworkTrackId() {
		return artworkTrackId;
	}

	public final boolean isCompilation() {
		return compilation;
	}

	public final boolean isRemote() {
		return remote;
	}

	public final String getRemoteTitle() {
		return remoteTitle;
	}

	public final String getArtworkUrl() {
		return artworkUrl;
	}

	public final Button getButton(final int i) {
		// Returns null when no buttons were parsed. When buttons exist, an index outside 0 to 3
		// throws ArrayIndexOutOfBoundsException.
		return buttons == null ? null : buttons[i];
	}



	public final int getPlaylistIndex() {
		return playlistIndex;
	}

	@Override
	public String toString() {
		return title;
	}

	public final String getFileNameFromUrl() {
		String fName = null;
		if (url != null && url.length() != 0) {
			try {
				fName = url.replaceFirst(".*/", "");
				// Decoding comes after the strip, so an encoded %2F stays in the name as a slash
				// and + becomes a space; the example becomes "My Song.mp3".
				fName = URLDecoder.decode(fName, "UTF-8");
				// Drops everything from the last dot, giving "My Song"; a name without a dot is
				// kept whole, and a name starting with its only dot becomes "".
				final int dotPos = fName.lastIndexOf('.');
				if (dotPos >= 0)
					fName = fName.substring(0, dotPos);
			} catch (final Exception ex) {
				// A malformed escape makes decode throw, and fName then still holds the stripped,
				// undecoded text.
				ex.printStackTrace();
			}
		}
		// Null when url is null or empty.
		return fName;
	}

}
