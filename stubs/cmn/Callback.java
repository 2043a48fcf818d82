/*
 * Stand-in for the ad SDK's callback type (the SDK can't be had here).
 */
package cmn;

public interface Callback {
}
