/*
 * Wraps the launch intent's extras so that readers never see null. A missing intent, or one
 * without extras, gives the shared Bundle.EMPTY, which must not be written to.
 */
package com.appbrain.interstitial;

import android.content.Intent;
import android.os.Bundle;

/** The parameters that the SDK launched the dialog with. */
final class LaunchParams {
  final Bundle extras;

  private LaunchParams(Bundle extras) {
    this.extras = extras;
  }

  /** The intent's extras; none where there is no intent or it has none. */
  static LaunchParams fromIntent(Intent intent) {
    Bundle extras = intent == null ? null : intent.getExtras();
    return new LaunchParams(extras == null ? Bundle.EMPTY : extras);
  }
}
