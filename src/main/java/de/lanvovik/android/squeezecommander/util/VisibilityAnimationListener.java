/*
 * Attached by Helper.fadeTo. Visibility stays as it is while the animation runs; only at its end
 * does the view become GONE or INVISIBLE, according to gone.
 */
package de.lanvovik.android.squeezecommander.util;

import android.view.View;
import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {

   private boolean gone;
   private View view;
   
   VisibilityAnimationListener(boolean gone, View view){
      this.gone = gone;
      this.view = view;
   }

   public void onAnimationStart(Animation animation) {
   }

   public void onAnimationRepeat(Animation animation) {
   }
   
   public void onAnimationEnd(Animation animation) {
      if (gone) {
         view.setVisibility(View.GONE);
      } else {
         view.setVisibility(View.INVISIBLE);
      }
   }
}
