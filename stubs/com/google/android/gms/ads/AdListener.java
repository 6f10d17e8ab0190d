/*
 * Stand-in for the ads service's listener, which is not had here. No ad ever calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
