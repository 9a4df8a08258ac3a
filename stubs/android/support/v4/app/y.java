/* Stand-in for the support library's fragment manager (shrunk name y), handed on to android.app.FragmentManager. */
package android.support.v4.app;

import android.app.FragmentManager;

public class y {

    private final FragmentManager manager;

    y(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public ak a() {
        return new ak(manager.beginTransaction());
    }
}
