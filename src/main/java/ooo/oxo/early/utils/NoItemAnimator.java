package ooo.oxo.early.utils;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item changes show at once, without animations.
 */
public class NoItemAnimator extends DefaultItemAnimator {

  public NoItemAnimator() {
    setAddDuration(0);
    setRemoveDuration(0);
    setMoveDuration(0);
    setChangeDuration(0);
    setSupportsChangeAnimations(false);
  }

}
