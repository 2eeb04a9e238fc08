/*
 * Async task that decides how to start a download. onPreExecute shows dialog 13 on the last
 * activity. doInBackground pings the server with a quick "/" request and, only if it answers with
 * a payload, counts the tracks matching the params map. onPostExecute removes that dialog and acts
 * on the count: null gives a toast, exactly one track starts the download queue at once, and any
 * other count shows a dialog. The params map saved in the background step is reused by
 * onPostExecute and passed to the dialog listeners through this.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.loader.DownloadQueue;
import de.lanvovik.squeezer.CommandResult;

import java.util.HashMap;

public final class DownloadFetcher extends com.commonsware.cwac.async.AsyncTaskEx {

   AppSettings commander;
   Context context;
   /**
    * Set from the first execute argument in doInBackground; countItems removes its "search" key
    * before onPostExecute uses it.
    */
   HashMap params = null;
   private ProgressDialog progressDialog = null;

   // Background work: counts the tracks for the given params, null if the server is unreachable
   @Override
   protected final Object doInBackground(Object[] pParams) {
      Integer result = null;
      this.params = ((HashMap[]) pParams)[0];
      // A null result or a null payload skips counting, so the result stays null and onPostExecute
      // reports the server as unreachable.
      CommandResult res = commander.getConnector().sendQuick("/");
      if (res != null && res.getPayload() != null) {
         int num = Helper.countItems(params, commander.getConnector());
         result = Integer.valueOf(num);
      }
      return result;
   }

   // Runs with the background result
   @Override
   protected final void onPostExecute(Object result) {
      Integer num = (Integer) result;
      // Removed on every outcome, matching the id shown in onPreExecute.
      Helper.removeDialogOnUiThread(13);

      if (null == num) {
         Log.w("DownloadFetcher", "Http Server not reachable!");
         Toast.makeText(context, R.string.DOWNLOAD_SERVER_UNREACHABLE,
               Toast.LENGTH_LONG).show();
      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);

         // A single track skips confirmation and goes straight to the download queue.
         if (1 == num) {
            DownloadQueue.getInstance(context, commander).startLoad(params);
         } else {
            if (0 < num) {
               String warning = "";
               // For example, num = 150 appends the warning after two line breaks; exactly 100
               // gets no warning.
               if (100 < num) {
                  warning = "\n\n" + Strings.getString(R.string.DOWNLOAD_WARNING);
               }
               String msg = Strings.getFormattedString(R.string.DOWNLOAD_CONFIRMATION, num)+warning;
               builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.YES,
                     new DownloadClickListener(this)).setNegativeButton(R.string.NO, new CancelClickListener(this));
            } else {
               // Reached for a zero or negative count; the OK button has no listener and only
               // closes the dialog.
               builder.setMessage(R.string.DOWNLOAD_NO_TRACKS).setCancelable(false).setPositiveButton(
                     R.string.OK, null);
            }
            
            try{
               builder.show();
            } catch(Exception e){
               // screen already down
            }
         }
      }
   }

   // Runs before the background work
   @Override
   protected final void onPreExecute() {
      Helper.showDialogOnUiThread(13);
   }

   public DownloadFetcher(Context pContext) {
      super();
      this.context = pContext;
      this.commander = SqueezeCommander.getSettings();
   }
}
