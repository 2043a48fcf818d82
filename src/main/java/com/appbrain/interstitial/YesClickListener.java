/*
 * Calls AppBrain.showOffers with the dialog's activity before finishing it, so offers are
 * requested while that activity is not yet finishing.
 */
package com.appbrain.interstitial;

import android.view.View;

import com.appbrain.AppBrain;

/** Yes: asks the SDK to show its offers, then closes the dialog. */
final class YesClickListener implements View.OnClickListener {
  private final InterstitialActivity dialog;

  YesClickListener(InterstitialActivity dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    AppBrain.showOffers(dialog.activity);
    dialog.activity.finish();
  }
}
