/* Stand-in for the support library's action bar (shrunk name a), handed on to android.app.ActionBar. */
package android.support.v7.a;

import android.app.ActionBar;

public class a {

    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows home as up. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Lets home be clicked. */
    public void b(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** Shows the bar. */
    public void b() {
        bar.show();
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** Sets the subtitle. */
    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }
}
