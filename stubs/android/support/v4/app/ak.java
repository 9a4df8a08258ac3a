/* Stand-in for the support library's fragment transaction (shrunk name ak), handed on to android.app.FragmentTransaction. */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class ak {

    private final FragmentTransaction transaction;

    ak(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Puts the fragment in the container, in place of the one shown there. */
    public ak a(int containerViewId, android.app.Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}
