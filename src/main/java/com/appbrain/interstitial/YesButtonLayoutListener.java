/*
 * Runs on every global layout and passes the Yes button's centre, in window coordinates, to
 * showHighlightAt, so the highlight moves with the button whenever the layout changes.
 */
package com.appbrain.interstitial;

import android.view.View;
import android.view.ViewTreeObserver;

/** After each layout, puts the dialog's highlight behind the centre of the Yes button. */
final class YesButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final InterstitialActivity dialog;
  private final View yesButton;

  YesButtonLayoutListener(InterstitialActivity dialog, View yesButton) {
    this.dialog = dialog;
    this.yesButton = yesButton;
  }

  @Override
  public void onGlobalLayout() {
    int[] location = new int[2];
    yesButton.getLocationInWindow(location);
    // For example, a button at (100, 400) measuring 80 by 40 gives a centre of (140, 420).
    dialog.showHighlightAt(location[0] + yesButton.getWidth() / 2,
        location[1] + yesButton.getHeight() / 2);
  }
}
