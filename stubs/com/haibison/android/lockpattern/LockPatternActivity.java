/*
 * Stand-in for the pattern-lock library's screen: a 3x3 grid of cells, tapped in order.
 * The create action records the entered pattern and saves it; the compare action checks the
 * entry against the saved pattern.
 */
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.b.h;
import com.haibison.android.lockpattern.b.i;

public class LockPatternActivity extends Activity {

    /** Action: record a new pattern. */
    public static final String b = "com.haibison.android.lockpattern.CREATE_PATTERN";
    /** Action: compare the entry with the saved pattern. */
    public static final String c = "com.haibison.android.lockpattern.COMPARE_PATTERN";
    /** Extra: the count of tries. */
    public static final String e = "com.haibison.android.lockpattern.RETRY_COUNT";
    /** Extra: the Intent to start for a forgotten pattern. */
    public static final String k = "com.haibison.android.lockpattern.INTENT_ACTIVITY_FORGOT_PATTERN";

    /** Result code after the allowed number of wrong tries. */
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

    static final String PATTERN = "pattern";

    /** The screen now shown, cleared when it finishes. */
    public static LockPatternActivity a_3;

    private final StringBuilder entry = new StringBuilder();
    private final Button[] cells = new Button[9];
    private TextView message;
    private int retries = 0;

    private SharedPreferences settings() {
        return getSharedPreferences(i.PREFS, Context.MODE_PRIVATE);
    }

    private boolean creating() {
        return b.equals(getIntent().getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_3 = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        message = new TextView(this);
        message.setText(creating() ? "Draw an unlock pattern" : "Draw your pattern to unlock");
        root.addView(message);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int cell = 0; cell < 9; cell++) {
            final int number = cell + 1;
            cells[cell] = addButton(grid, "\u25CB", view -> enter(number));
            cells[cell].setTag(number);
        }
        root.addView(grid);

        addButton(root, creating() ? "Continue" : "Confirm", view -> submit());
        addButton(root, "Clear", view -> clearEntry());
        if (!creating() && getIntent().hasExtra(k)) {
            addButton(root, "Forgot pattern?", view -> forgot());
        }

        setContentView(root);
    }

    private Button addButton(ViewGroup parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    /** Adds a cell to the entry; each cell is taken once. */
    void enter(int number) {
        if (entry.indexOf(String.valueOf(number)) < 0) {
            entry.append(number);
            cells[number - 1].setText("\u25CF");
        }
    }

    private void clearEntry() {
        entry.setLength(0);
        for (Button cell : cells) {
            cell.setText("\u25CB");
        }
    }

    void submit() {
        if (entry.length() == 0) {
            return;
        }
        if (creating()) {
            if (settings().getBoolean(i.AUTO_SAVE, false)) {
                settings().edit().putString(PATTERN, entry.toString()).commit();
            }
            setResult(RESULT_OK);
            finish();
        } else if (entry.toString().equals(settings().getString(PATTERN, null))) {
            setResult(RESULT_OK, new Intent().putExtra(e, retries));
            finish();
        } else {
            retries++;
            if (retries >= settings().getInt(h.MAX_RETRIES, 5)) {
                setResult(RESULT_FAILED, new Intent().putExtra(e, retries));
                finish();
            } else {
                message.setText("Wrong pattern, try again");
                clearEntry();
            }
        }
    }

    /** Opens the forgotten-pattern screen for the same target; that screen closes this one. */
    void forgot() {
        Intent forgot = new Intent((Intent) getIntent().getParcelableExtra(k));
        Bundle extras = new Bundle(getIntent().getExtras());
        extras.remove(k);
        forgot.putExtras(extras);
        startActivity(forgot);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        if (a_3 == this) {
            a_3 = null;
        }
        super.finish();
    }
}
