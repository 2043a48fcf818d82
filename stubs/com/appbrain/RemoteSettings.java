/*
 * Stand-in for the settings that the ad SDK fetches from its server (it can't be had here).
 */
package com.appbrain;

public class RemoteSettings {
}
