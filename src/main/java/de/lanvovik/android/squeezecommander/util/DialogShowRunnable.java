/*
 * Runnable that Helper.showDialogOnUiThread posts through runOnUiThread to show dialog id on the
 * stored activity.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;

final class DialogShowRunnable implements Runnable {
   private Activity activity;
   private int id;
   
   DialogShowRunnable(Activity activity, int id){
      this.activity = activity;
      this.id = id;
   }
   
   public final void run() {
      Helper.showDialog(activity, this.id);
   }
}
