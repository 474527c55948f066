/*
 * Slides a view in from below the screen bottom with a decelerating interpolator, logging screen
 * and view heights first.
 */
package ooo.oxo.early.utils;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.View;

public class AnimUtils {

  public static void animIn(View view) {
    Log.d("AnimUtils", "anim in :" + ScreenUtils.getHeight(view.getContext()));
    Log.d("AnimUtils", "view height: " + view.getHeight());
    view.setTranslationY(ScreenUtils.getHeight(view.getContext()));
    // The animation ends at a translation equal to the view's own height, so it rests that far
    // below its laid-out position.
    view.animate().translationY(view.getHeight()).setInterpolator(new FastOutSlowInInterpolator()).start();
  }

}
