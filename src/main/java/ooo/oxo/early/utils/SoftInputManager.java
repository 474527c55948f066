/*
 * Wraps a view so the on-screen keyboard can be dismissed through it: from builds the wrapper,
 * hide closes the keyboard.
 */
package ooo.oxo.early.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputManager {

  private final View view;

  private SoftInputManager(View view) {
    this.view = view;
  }

  public static SoftInputManager from(View view) {
    return new SoftInputManager(view);
  }

  public void hide() {
    InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The token comes from the view's window, so the view must be attached.
    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

}
