/*
 * Sets the dialog's dismissed flag before finishing its activity, so the flag is already true by
 * the time finish is called.
 */
package com.appbrain.interstitial;

import android.view.View;

/** Later: marks the dialog dismissed and closes it. */
final class LaterClickListener implements View.OnClickListener {
  private final InterstitialActivity dialog;

  LaterClickListener(InterstitialActivity dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    dialog.dismissed = true;
    dialog.activity.finish();
  }
}
