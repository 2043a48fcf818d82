/*
 * Single shared instance holding the SDK's RemoteSettings and a flag worked out once, when the
 * instance is created. The flag is false when InterstitialActivity's name has changed. It is left
 * non-final so tests can set it.
 */
package com.appbrain.interstitial;

import com.appbrain.RemoteSettings;

/** The SDK's state that the dialog reads. */
final class SdkManager {
  private static final SdkManager instance = new SdkManager();

  /** True where the SDK's classes kept their names through the app's proguard build. */
  boolean proguardConfigured =
      InterstitialActivity.class.getName().equals("com.appbrain.interstitial.InterstitialActivity");

  private final RemoteSettings remoteSettings = new RemoteSettings();

  private SdkManager() {}

  static SdkManager getInstance() {
    return instance;
  }

  RemoteSettings getRemoteSettings() {
    return remoteSettings;
  }
}
