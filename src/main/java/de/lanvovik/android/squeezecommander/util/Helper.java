/*
 * Static helpers shared across the app: duration text, file and cache removal, cover art URLs,
 * mapping server button icons to drawables, view fades, track counting for downloads, posting
 * dialog calls to the UI thread and starting app screens by intent. Clearing all caches runs in
 * ClearCacheService, a background IntentService; clearAllCaches starts it only when it can flip
 * cacheClearing from false to true, and the service sets the flag back to false as its last step.
 * Several helpers catch exceptions and only log or print them, so callers see no failure.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;
import de.lanvovik.android.squeezecommander.mainmenu.HomeItem;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.RegisterCommand;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;
import de.lanvovik.squeezer.Button;
import de.lanvovik.squeezer.Item;
import de.lanvovik.squeezer.ListResult;
import de.lanvovik.squeezer.Player;
import de.lanvovik.squeezer.SqueezeConnector;
import de.lanvovik.squeezer.Song;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Helper {

   /**
    * True from the moment clearAllCaches starts ClearCacheService until the end of onHandleIntent;
    * while it is true, further clear requests are only logged.
    */
   public static AtomicBoolean cacheClearing = new AtomicBoolean(false);
   private static final String[] filterKeys = new String[]{"item_id", "album_id", "artist_id", "genre_id", "track_id", "year", "radio", "folder_id", "playlist_id", "search"};

   /**
    * Truncates toward zero before formatting, e.g. 125.9 becomes 125 and then "2:05".
    */
   public static String formatDuration(final double durationInSeconds) {
      int durationInSecondsI = (int) durationInSeconds;
      return formatDuration(durationInSecondsI);
   }

   /**
    * Minutes come from integer division and seconds from the remainder, padded to two digits;
    * minutes are not folded into hours, so 3725 gives min 62, sec 5 and "62:05".
    */
   public static String formatDuration(final int durationInSeconds) {
      int min = (int) (durationInSeconds / 60);
      int sec = durationInSeconds - 60 * min;
      return "" + min + ":" + (sec < 10 ? "0" : "") + sec;
   }

   /**
    * Deletes the app's internal cache directory including the directory itself, then recreates it
    * empty with mkdirs. Returns how many entries were deleted; a null cache directory or any
    * exception gives 0.
    */
   public static int trimLocalCache(final Context context) {
      try {
         File cacheDir = context.getCacheDir();
         if (cacheDir != null) {
            int numItems = deleteTree(cacheDir);
            cacheDir.mkdirs();
            return numItems;
         }
      } catch (Exception e) {
      }
      return 0;
   }

   /**
    * Depth first: the children are removed before the item, because a directory must be empty to
    * be deleted. Only successful deletions are counted, the item itself included, so a directory
    * holding two files gives 3. Null gives 0.
    */
   public static int deleteTree(final File item) {
      int numItems = 0;
      if (item != null) {
         if (item.isDirectory()) {
            String[] files = item.list();
            for (int i = 0; i < files.length; i++) {
               File file = new File(item, files[i]);
               numItems += deleteTree(file);
            }
         }
         if (item.delete()) {
            numItems++;
         }
      }
      return numItems;
   }

   public static void clearAllCaches(Context context) {
      // The atomic compareAndSet lets only one caller start the service while a clear is in
      // progress.
      if(cacheClearing.compareAndSet(false, true)){
         context.startService(new Intent(context, ClearCacheService.class));
      } else {
         Log.i("Helper", "clearAllCaches: Already running!");   
      }
   }

   /**
    * Each of / ? < > \ : * | " ^ becomes an underscore, e.g. "a/b:c" gives "a_b_c".
    */
   public static String sanitizeFileName(String fileName) {
      // convert all illegal chars to underscores
      return fileName.replaceAll("[/?<>\\\\:*|\"^]", "_");
   }
   
   /**
    * Renames the file or directory to a fresh temporary path in the same parent, then deletes
    * everything at that path. A null or missing file does nothing, and exceptions are only
    * printed.
    */
   public static void discardFile(File file) {
      if(file != null && file.exists()){
         try {
            File tmpDir = createTempDirIn(file.getParentFile());
            file.renameTo(tmpDir);
            deleteTree(tmpDir);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * createTempFile reserves a unique name with prefix "temp" and the elapsed realtime as suffix,
    * and the file is deleted right away. The returned path is that name plus ".d"; nothing exists
    * there yet, and callers rename into it. If the file cannot be deleted, an IOException is
    * thrown.
    */
   public static File createTempDirIn(File parent) throws IOException {
      File tmpFile = File.createTempFile("temp", ""+SystemClock.elapsedRealtime(), parent);
      if(!tmpFile.delete()){
         throw new IOException("Could not delete temp file: " + tmpFile.getAbsolutePath());
      }
      return new File(tmpFile.getAbsolutePath() + ".d");
   }

   /**
    * Picks the cover art id: for a song whose album is "No Album", the song's own id is used, but
    * only when it has cover art; otherwise the artwork track id is used. Building then goes
    * through buildCoverUrl with the default marker enabled. A null song or server gives null.
    */
   public static String coverUrlForSong(ServerModel server, final Song song, final int w, final int h){
      String url = null;
      
      if (null != song && null != server) {
         String coverArtId = null;

         String artworkTrackId = song.getArtworkTrackId();
         if("No Album".equals(song.getAlbum())){
            if(song.hasCoverArt()){
               coverArtId = song.getId() + "";
            }
         } else {
            coverArtId = artworkTrackId;
         }

         url = buildCoverUrl(server, song.getArtworkUrl(), coverArtId, w, h);
      }      
      return url;
   }

   public static String buildCoverUrl(ServerModel server, final String artworkUrl, final String coverArtId, final int w, final int h) {
      // Same as the full overload with withDefault set to true.
      return buildCoverUrl(server, artworkUrl, coverArtId, w, h, true);
   }

   public static String buildCoverUrl(ServerModel server, final String artworkUrl, final String coverArtId, final int w, final int h, final boolean withDefault) {
      String url = null;

      // A null server gives null whatever the other arguments are.
      if(server != null){
         String host = "http://" + server.getHost() + ":" + server.getPort();
         // Trying artworkUrl first
         if(null == artworkUrl || artworkUrl.length() == 0){
            if (null != coverArtId && coverArtId.length() > 0 && !"0".equals(coverArtId)) {
               url = host + "/music/" + coverArtId + "/cover_" + w + "x" + h + "_F.jpg";
            } else if(withDefault){
               // Give it a DEFAULT flag
               url = "DEFAULT:"+w;
            }
         } else {
            // Use given artworkURL
            url = artworkUrl;
            // An absolute http or https URL is returned unchanged; a relative one is resolved
            // against the server and gets the size inserted before its extension.
            if(!(url.startsWith("http://") || url.startsWith("https://"))){
               if(!url.startsWith("/")){
                  url = host + "/";
               } else {
                  url = host;
               }

               // Worked example for "html/images/radio.png" at 50x50: urlRoot is "html/images",
               // fileName is "/radio.png", ending is "png", and the new fileName is
               // "/radio_50x50.png". The url becomes host + "/" + "html/images" +
               // "/radio_50x50.png". A leading "/" in artworkUrl means no extra slash is added
               // after host.
               String urlRoot = artworkUrl.replaceFirst("(.*)/.+", "$1");
               String fileName = artworkUrl.replace(urlRoot, "");
               String ending = fileName.replaceFirst(".*\\.(.*)", "$1");

               fileName = fileName.replaceFirst("(.*)\\..*", "$1")+"_"+w+"x"+h+"."+ending;

               url = url + urlRoot + fileName;
            } // else it's absolute so no big deal
         }
      }
      return url;
   }
   
   /**
    * Returns the versionName of the package that owns runningClass, or null if the package manager
    * cannot find it.
    */
   public static String getAppVersion(Context context, Class runningClass){
      String result = null;

      try {
         // Get App Version from package info
         ComponentName compName = new ComponentName(context, runningClass);
         PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(compName.getPackageName(), 0);
         result = pkgInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
      }
      return result;
   }
   
   /**
    * The first substring that matches wins, so the order matters: "love_on" and "_fav_on" are
    * tested before "love" and "_fav", which they contain. Null or unmatched input logs a warning
    * and returns the unknown drawable, so the result is always a usable resource id.
    */
   private static int buttonDrawableFor(final String iconUrl) {
      if(iconUrl != null){
         if(iconUrl.contains("thumbs_up")){
            return R.drawable.imgbutton_thumbs_up;
         } else if(iconUrl.contains("thumbs_down")){
            return R.drawable.imgbutton_thumbs_down;
         } else if(iconUrl.contains("fwd")){
            return R.drawable.imgbutton_skip_forward;
         } else if(iconUrl.contains("rew")){
            return R.drawable.imgbutton_skip_backward;
         } else if (iconUrl.contains("love_on")) {
            return R.drawable.imgbutton_love_on;
         } else if (iconUrl.contains("love")) {
            return R.drawable.imgbutton_love;
         } else if (iconUrl.contains("_fav_on")) {
            return R.drawable.imgbutton_love_on;
         } else if (iconUrl.contains("_fav")) {
            return R.drawable.imgbutton_love;
         } else if (iconUrl.contains("_ban")) {
            return R.drawable.imgbutton_ban;
         } else if (iconUrl.contains("ban_")) {
            return R.drawable.imgbutton_ban;
         }
      }

      Log.w("Helper", "Unable to find button drawable for iconUrl=" + iconUrl);
      return R.drawable.imgbutton_repeat_shuffle_unknown;
   }

   /**
    * Same search as buttonDrawableFor, but "love" and "_fav" both cover their "_on" forms, because
    * each maps to one overlay. Null or unmatched input logs a warning and returns the unknown
    * overlay.
    */
   public static int overlayDrawableFor(final String iconUrl) {
      if(iconUrl != null){
         if(iconUrl.contains("thumbs_up")){
            return R.drawable.button_thumbs_up_overlay;
         } else if(iconUrl.contains("thumbs_down")){
            return R.drawable.button_thumbs_down_overlay;
         } else if(iconUrl.contains("fwd")){
            return R.drawable.media_skip_forward_overlay;
         } else if(iconUrl.contains("rew")){
            return R.drawable.media_skip_backward_overlay;
         } else if (iconUrl.contains("love")) {
            return R.drawable.button_love_overlay;
         } else if (iconUrl.contains("_fav")) {
            return R.drawable.button_love_overlay;
         } else if (iconUrl.contains("_ban")) {
            return R.drawable.button_ban_overlay;
         } else if (iconUrl.contains("ban_")) {
            return R.drawable.button_ban_overlay;
         }
      }

      Log.w("Helper", "Unable to find button drawable for iconUrl=" + iconUrl);
      return R.drawable.button_repeat_shuffle_unknown_overlay;
   }

   /**
    * Button 0 of the current track, when present and not EMPTY, decides the image. Its jive style
    * ending in "Disabled" disables the view. Otherwise the image comes from model.getPlaylistRepeat():
    * 0, 1 or 2.
    */
   public static void applyRepeatButton(ImageButton repeatView, final PlayerModel model){
      if(repeatView != null && model != null){
         Song currentTrack = model.getCurrentTrack();
         // A value of -1 marks that the track supplies no button; drawable resource ids are
         // positive, so the test further down tells the two cases apart.
         int repeatButtonAttr = -1;
         if(currentTrack != null){
            Button buttonJive = currentTrack.getButton(0);
            if (null != buttonJive && buttonJive != Button.EMPTY) {
               // The enabled state comes from the jive style held in iconUrl, while the image
               // comes from getIcon.
               String iconUrl = buttonJive.getJiveStyle();
               repeatButtonAttr = buttonDrawableFor(buttonJive.getIcon());
               if (null != iconUrl && iconUrl.endsWith("Disabled")) {
                  repeatView.setEnabled(false);
               } else {
                  repeatView.setEnabled(true);
               }
            }
         }

         if (repeatButtonAttr > 0) {
            repeatView.setImageResource(repeatButtonAttr);
         } else {
            // Values other than 0, 1 and 2 leave the current image in place, but the view is still
            // enabled below.
            switch (model.getPlaylistRepeat()) {
            case 1:
               repeatView.setImageResource(R.drawable.imgbutton_repeat_trackonly);
               break;
            case 0:
               repeatView.setImageResource(R.drawable.imgbutton_repeat);
               break;
            case 2:
               repeatView.setImageResource(R.drawable.imgbutton_repeat_playlist);
               break;
            }
            repeatView.setEnabled(true);
         }
      }
   }

   /**
    * Mirrors applyRepeatButton, using button 1 of the track and model.getPlaylistShuffle() values 0, 1
    * and 2 as the fallback.
    */
   public static void applyShuffleButton(ImageButton shuffleView, final PlayerModel model){
      if(shuffleView != null && model != null){
         Song currentTrack = model.getCurrentTrack();
         // Works like the repeat case: -1 means the track supplies no button 1.
         int shuffleButtonAttr = -1;
         if(currentTrack != null){
            Button buttonJive = currentTrack.getButton(1);
            if (null != buttonJive && buttonJive != Button.EMPTY) {
               String iconUrl = buttonJive.getJiveStyle();
               shuffleButtonAttr = buttonDrawableFor(buttonJive.getIcon());
               if (null != iconUrl && iconUrl.endsWith("Disabled")) {
                  shuffleView.setEnabled(false);
               } else {
                  shuffleView.setEnabled(true);
               }
            }
         }    

         if (shuffleButtonAttr > 0) {
            shuffleView.setImageResource(shuffleButtonAttr);
         } else {
            // Here 1 selects the songs image and 2 the album image; other values keep the current
            // image and still enable the view.
            switch (model.getPlaylistShuffle()) {
            case 0:
               shuffleView.setImageResource(R.drawable.imgbutton_shuffle);
               break;
            case 2:
               shuffleView.setImageResource(R.drawable.imgbutton_shuffle_album);
               break;
            case 1:
               shuffleView.setImageResource(R.drawable.imgbutton_shuffle_songs);
               break;
            }
            shuffleView.setEnabled(true);
         }
      }
   }

   public static void toggleVisibility(View view) {
      // isShown also checks ancestors and attachment, so a VISIBLE view under a hidden parent is
      // set VISIBLE again instead of being hidden.
      if(view.isShown()){
         view.setVisibility(View.GONE);
      } else {
         view.setVisibility(View.VISIBLE);
      }
   }
   
   /**
    * Acts only when the view is not already VISIBLE. Visibility is set before the animation
    * starts, so the fade can be seen; an animation id of 0 or less shows the view without
    * animating.
    */
   public static void fadeIn(View view, int animation){
      if(view.getVisibility() != View.VISIBLE){
         if(animation > 0){
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), animation);
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            view.startAnimation(anim);
         } else { 
            view.setVisibility(View.VISIBLE);
         }
      }
   }
   
   /**
    * With an animation, visibility is not changed here; the VisibilityAnimationListener applies
    * GONE or INVISIBLE when the animation ends, so the view stays drawn while it fades.
    * clearAnimation stops any running animation first. A view that already has the target
    * visibility is left alone.
    */
   public static void fadeTo(View view, boolean gone, int animation){
      int visibility = View.INVISIBLE;
      if(gone){
         visibility = View.GONE;
      }
      if(view.getVisibility() != visibility){
         if(animation > 0){
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), animation);
            anim.setAnimationListener(new VisibilityAnimationListener(gone, view));
            
            view.clearAnimation();
            view.startAnimation(anim);
         } else { 
            if (gone) {
               view.setVisibility(View.GONE);
            } else {
               view.setVisibility(View.INVISIBLE);
            }
         }
      }
   }
   
   /**
    * Hides with GONE and the 250 fade-out, or shows with the 250 fade-in, depending on isShown.
    */
   public static void toggleFade(View view){
      if(view.isShown()){
         fadeTo(view, true, R.anim.fade_out_250);
      } else {
         fadeIn(view, R.anim.fade_in_250);
      }
   }

   /**
    * Changes the caller's map by removing "search", and DownloadFetcher then reuses that map. Keys
    * are checked in a fixed order: track_id counts as 1; folder_id calls getFolders with 0 and 500
    * and counts only entries whose isTrack is true; playlist_id and the default case call with 0
    * and 1 and take the result's getCount instead of counting items. A null result gives 0.
    */
   public static int countItems(final HashMap params, final SqueezeConnector commander) {
      params.remove("search");
      int count = 0;

      if (params.containsKey("track_id")) {
         count = 1;
      } else if (params.containsKey("folder_id")) {
         ListResult result = commander.getFolders(0, 500, params, "");
         if (result != null && result.getItems() != null) {
            ArrayList<Item> items = result.getItems();

            for (Item item : items) {
               if (item.isTrack()) {
                  count++;
               }
            }
         }
      } else if (params.containsKey("playlist_id")) {
         ListResult result = commander.getPlaylistTracks(0, 1, params, "");
         if (result != null) {
            count = result.getCount();
         }
      } else {
         ListResult result = commander.getTitles(0, 1, params, "");
         if (result != null) {
            count = result.getCount();
         }
      }
      return count;
   }

   /**
    * Posts to the activity returned by SqueezeCommander.getActivity through runOnUiThread, so it
    * can be called from background threads such as DownloadFetcher. With no activity it only logs
    * a warning.
    */
   public static void removeDialogOnUiThread(final int id) {
      Activity lastActivity = SqueezeCommander.getActivity();
      if (lastActivity != null) {
         lastActivity.runOnUiThread(new RemoveDialogRunnable(lastActivity, id));
      } else {
         Log.w("Helper", "LastActivtiy is NULL");
      }
   }
   
   /**
    * Works like removeDialogOnUiThread, but posts a DialogShowRunnable.
    */
   public static void showDialogOnUiThread(final int id) {
      Activity lastActivity = SqueezeCommander.getActivity();
      if (lastActivity != null) {
         lastActivity.runOnUiThread(new DialogShowRunnable(lastActivity, id));
      } else {
         Log.w("Helper", "LastActivtiy is NULL");
      }
   }
   
   
   /**
    * Any exception from showDialog is printed and swallowed.
    */
   public static void showDialog(Activity activity, int id) {
      try{
         activity.showDialog(id);
      } catch(Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Any exception from removeDialog is printed and swallowed.
    */
   public static void removeDialog(Activity activity, int id) {
      try{
         activity.removeDialog(id);
      } catch(Exception e){
         e.printStackTrace();
      }
   }
   
   /**
    * Locks the list itself while iterating, so it is protected only from writers that lock the
    * same list. Returns the first player whose name equals name exactly, case included; a null
    * list or a null or empty name gives null.
    */
   public static Player findByName(final List<Player> players, final String name){
      if(players != null && name != null && name.length() != 0){
         synchronized (players) {
            Iterator<Player> it = players.iterator();
            while (it.hasNext()) {
               Player player = it.next();
               if(player.getName().equals(name)){
                  return player;
               }
            }
         }
      }
      return null;
   }
   

   public static void logMemoryUsage(){
      // Get current memory... 
      Runtime rt = Runtime.getRuntime();
      // Used memory is the Java heap total minus its free part; the native heap size is logged
      // separately on its own line.
      long used = rt.totalMemory() - rt.freeMemory();
      Log.d("Helper", "=== Current Memory ===");
      Log.d("Helper", "Total Memory: "+ rt.totalMemory());
      Log.d("Helper", "Free Memory: "+ rt.freeMemory());
      Log.d("Helper", "Allocated Memory: "+ used);
      Log.d("Helper", "NativeHeap: "+ Debug.getNativeHeapAllocatedSize());
      Log.d("Helper", "======================");
   }

   public static int orientationType(Activity activity) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight(); 

      // Compares the default display's width and height: equal sizes give ORIENTATION_SQUARE and a
      // taller display gives portrait.
      int orientationType = width == height ? Configuration.ORIENTATION_SQUARE : width < height ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
      return orientationType;
   }

   public static void openPlayerSettings(Activity activity, PlayerModel player) {
      // The HomeItem carries the player id and "playerSettings" and travels as the intent extra
      // under the menu action key, with the player's name set on it.
      MenuItem2 clientMenu = new HomeItem(player.getPlayerId(), "playerSettings");
      clientMenu.setName(player.getName());
      Intent intent = new Intent(activity, FlatMenu.class);
      intent.putExtra("de.lanvovik.android.squeezecommander.menu.action", clientMenu);
      activity.startActivity(intent);
   }

   /** Name, address and version of a connected server, with its library counts. */
   public static void showServerInfo(Activity activity, ServerModel server) {
      StringBuilder info = new StringBuilder(server.getLabel());
      info.append("\nVersion ").append(server.getServerInfo());
      // The album count line appears only when the server has an album library.
      if (server.getAlbumLibrary() != null) {
         info.append("\n").append(Strings.getString(R.string.ALBUMS)).append(": ").append(server.getAlbumLibrary().getCount());
      }
      new android.app.AlertDialog.Builder(activity).setTitle(server.getDisplayName()).setMessage(info)
            .setPositiveButton(Strings.getString(R.string.OK), null).show();
   }

   public static void openServerMenu(Activity activity, ServerModel server) {
      Intent intent = new Intent(activity, FlatMenu.class);
      // Opens FlatMenu with a RegisterCommand for this server under the same action key that
      // openPlayerSettings uses.
      intent.putExtra("de.lanvovik.android.squeezecommander.menu.action", new RegisterCommand(server));
      activity.startActivity(intent);
   }
   
   public static void recycleBitmap(Bitmap bitmap){
      AppSettings settings = SqueezeCommander.getSettings();
      // The shared default cover, downloading cover and arrow bitmaps in AppSettings are excluded
      // by identity, so those instances stay usable; every other non-null bitmap is recycled.
      if(bitmap != null && bitmap != settings.defaultCover && bitmap != settings.downloadingCover && bitmap != settings.arrowRight ) {
         bitmap.recycle();
      }
   }
   
   /**
    * For example, action 2 with currentItem "Song" gives the PLAY_NEXT text, then ":\n", then
    * "Song"; a null or empty currentItem gives the label alone.
    */
   public static String describeAction(final int action, final boolean randomItemOfDbl, String currentItem){
      String actionLabel = actionLabel(action, randomItemOfDbl);

      // Append current Item if given
      if(currentItem != null && currentItem.length() > 0) {
         actionLabel = actionLabel + ":\n" + currentItem;
      }
      return actionLabel;
   }  
   
   /**
    * Maps 0 to PLAY, or to PLAYING_RANDOMLY_FROM_DBL when randomItemOfDbl is set; 1 to ADD_TO_END,
    * 2 to PLAY_NEXT and 3 to MORE. Any other value gives "".
    */
   public static String actionLabel(final int action, final boolean randomItemOfDbl){
      String actionLabel = "";
      switch (action) {

         case 0:
            actionLabel = randomItemOfDbl ? Strings.getString(R.string.PLAYING_RANDOMLY_FROM_DBL): Strings.getString(R.string.PLAY);
            break;

         case 2:
            actionLabel = Strings.getString(R.string.PLAY_NEXT);
            break;

         case 1:
            actionLabel = Strings.getString(R.string.ADD_TO_END);
            break;
      
         case 3:
            actionLabel = Strings.getString(R.string.MORE);
            break;
      }
      return actionLabel;
   }
   
   /**
    * The label is chosen from SqueezeCommander.getPlayMode(). Unknown values give "".
    */
   public static String currentActionLabel(){
      String actionLabel = "";
      int action = SqueezeCommander.getPlayMode();
      // Unlike actionLabel, 1 gives JIVE_ADD_ALL and 3 gives OPEN_CONTEXTMENU, and the random
      // choice for 0 reads SqueezeCommander.isPlayShuffled.
      switch (action) {

         case 0:
            actionLabel = SqueezeCommander.isPlayShuffled() ? Strings.getString(R.string.PLAYING_RANDOMLY_FROM_DBL): Strings.getString(R.string.PLAY);
            break;

         case 1:
            actionLabel = Strings.getString(R.string.JIVE_ADD_ALL);
            break;

         case 2:
            actionLabel = Strings.getString(R.string.PLAY_NEXT);
            break;
      
         case 3:
            actionLabel = Strings.getString(R.string.OPEN_CONTEXTMENU);
            break;
      }
      return actionLabel;
   }

   public static void openNowPlaying(Context context, int snapScreen, boolean scrollScreen) {
      Intent nowPlaying = new Intent(context, MainActivity.class);
      // A negative snapScreen leaves the extra out; scrollScreen is added only when true.
      if(snapScreen >= 0){
         nowPlaying.putExtra("snapScreen", snapScreen);
      }
      if(scrollScreen){
         nowPlaying.putExtra("scrollScreen", scrollScreen);
      }
      context.startActivity(nowPlaying);
   }

   /**
    * IntentService runs onHandleIntent on a worker thread. The steps clear the internal cache,
    * then the memory image cache, then move the SD cache aside, reset the cover URL, clear the
    * databases, delete the moved SD cache, and finally release cacheClearing.
    */
   public static class ClearCacheService extends IntentService {

      public ClearCacheService() {
         super("ClearCache");   
      }

      @Override
      protected void onHandleIntent(Intent intent) {
         // The toast is posted to the main thread because this method runs on a worker thread.
         SqueezeCommander.postToMainThread(new ClearCacheToast(this));
         
         Log.i("Helper", "clearAllCaches: STARTING!");

         long startTime = System.currentTimeMillis();
         int deletedLocalItems = Helper.trimLocalCache(getApplicationContext());
         Log.i("Helper", "trimLocalCache: " + deletedLocalItems + " items removed in " + (System.currentTimeMillis() - startTime) + "ms");

         CachedImageLoader.getInstance().clearMemoryCache();
         
         // Move the SD card cache aside so it can be deleted later
         File tmpCache = null;
         try {
            long timeStart = System.currentTimeMillis();
            File cacheDir = SqueezeCommander.getSettings().getCacheDir();
            // A single rename empties the cache directory's path at once; the slower deletion of
            // tmpCache runs only after the databases are cleared. If creating the path or the
            // rename fails, the exception is printed and later steps still run.
            tmpCache = Helper.createTempDirIn(cacheDir.getParentFile());
            cacheDir.renameTo(tmpCache);
            Log.i("Helper", "renamedSdCache: renamed to " + tmpCache.getAbsolutePath() + " in " + (System.currentTimeMillis() - timeStart) + "ms");

         } catch (Exception e) {
            e.printStackTrace();
         }

         // The stored cover URL is replaced with the literal "invalid".
         SqueezeCommander.getSettings().setCoverUrl("invalid");

         startTime = System.currentTimeMillis();
         SqueezeCommander.clearDatabases();
         Log.i("Helper", "clearAllCaches: Databases cleared in " + (System.currentTimeMillis() - startTime) + "ms");
         
         startTime = System.currentTimeMillis();
         if(tmpCache != null){
            int deletedItems = Helper.deleteTree(tmpCache);
            Log.i("Helper", "trimSdCache: " + deletedItems + " items removed in " + (System.currentTimeMillis() - startTime) + "ms");
         } else {
            Log.i("Helper", "trimSdCache: Cannot remove sdcache items, tmpCache is null");
         }
         // Released last, so a new clear is accepted only after every step above has run.
         Helper.cacheClearing.set(false);
      }

   }

}
