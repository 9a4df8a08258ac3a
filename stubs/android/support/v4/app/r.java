/* Stand-in for the support library's fragment activity (shrunk name r), handed on to android.app.Activity. */
package android.support.v4.app;

public class r extends android.app.Activity {

    /** The fragment manager of this activity. */
    public y f() {
        return new y(getFragmentManager());
    }
}
