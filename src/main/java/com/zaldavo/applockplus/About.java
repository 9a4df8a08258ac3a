/*
 * Shows a screen with the installed version name, prefixed with "v", in the version text view. Any
 * failure during setup appears as a long toast with the exception's message. The home item closes
 * the screen, and every other menu item is passed to the superclass.
 */
package com.zaldavo.applockplus;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

public class About extends android.support.v7.a.e {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.about);
            h().b(true);
            h().a(true);

            // Reads the version name of this app's own package. A lookup failure falls through to
            // the toast below instead of crashing the screen.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((MyTextView) findViewById(R.id.version)).setText("v" + appVersion);

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Only the home item is handled here, and it returns true after finish(). Other items
        // return whatever the superclass reports.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

}
