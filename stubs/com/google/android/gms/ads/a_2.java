/* Stand-in for the ad service's ad listener (shrunk name a_2). */
package com.google.android.gms.ads;

public class a_2 {

    /** The ad has loaded. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }
}
