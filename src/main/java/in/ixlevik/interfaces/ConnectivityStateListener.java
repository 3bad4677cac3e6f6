/*
 * Callback pair reporting internet and USB connection changes as a connected flag.
 */
package in.ixlevik.interfaces;

public interface ConnectivityStateListener {
    void onInternetStateChanged(boolean connected);
    void onUSBStateChanged(boolean connected);
}
