/*
 * Exercises LockSettings, MoreSettings and About under Robolectric, reaching the settings screens
 * the way a user does: Master's menu, then the "More settings" button. reset clears the static
 * flags on LockSettings, the pattern host, the pattern library, Main and PasswordActivity. Helpers
 * click views and labelled buttons, follow the pattern flow through the host and the library grid
 * by handing the grid's result back, and pick entries from a list preference's dialog. lastService
 * drains the started-service queue and returns the newest intent, which the tests read for the
 * extras of the latest guard restart.
 */
package com.zaldavo.applockplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    /**
     * Set by openSettings. view, click and button all read it, so they work only after
     * openSettings.
     */
    LockSettings settings;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        LockSettings.patternRecording = false;
        MyLockPatternActivity.instance = null;
        MyLockPatternActivity.networkMode = false;
        LockPatternActivity.a_3 = null;
        Main.launching = false;
        PasswordActivity.activity = null;
    }

    /** Saves pattern mode with a recorded pattern. */
    void patternSaved() {
        // LockManager is built first so prefsEditor exists. Setting both flags means pattern mode
        // needs no recording.
        new LockManager(app);
        LockManager.prefsEditor.putBoolean("pattern", true).putBoolean("isPatternSaved", true).commit();
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    Intent lastService() {
        Intent last = null;
        // Pulls every queued service start and keeps the last. It returns null on an empty queue,
        // and callers also use it just to empty the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        return last;
    }

    /** Master's menu "Settings" opens LockSettings. */
    LockSettings openSettings() {
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        // The menu handler is called directly with a fake item. true means the item was handled.
        assertTrue(master.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        Intent intent = nextActivity();
        assertEquals(LockSettings.class.getName(), intent.getComponent().getClassName());
        // Empties the services Master started, so later lastService calls see only starts caused
        // by the settings screen.
        lastService();
        settings = Robolectric.buildActivity(LockSettings.class, intent).setup().get();
        return settings;
    }

    <T extends View> T view(int id) {
        return settings.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(Activity in, String text) {
        ArrayList<View> found = new ArrayList<>();
        in.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matches by text substring, ignoring case, and takes the first match. It throws if none
        // is found.
        return found.get(0);
    }

    View button(String text) {
        return find(settings, text);
    }

    /** Follows the pattern screen the app opened; draws 1-5-9 and continues, or backs out. */
    void patternScreen(Intent opened, boolean record) {
        assertEquals(MyLockPatternActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.zaldavo.applockplus", opened.getStringExtra("packageToActive"));
        MyLockPatternActivity host = Robolectric.buildActivity(MyLockPatternActivity.class, opened).setup().get();
        // The host is expected to start the grid for a result. That intent is read from the host's
        // shadow, and its action must equal the library constant.
        Intent grid = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.b, grid.getAction());
        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, grid).setup().get();
        if (record) {
            // Tags 1, 5 and 9 are tapped and Continue records them. The other branch backs out,
            // which the tests treat as no recording.
            for (int cell : new int[] {1, 5, 9}) screen.getWindow().getDecorView().findViewWithTag(cell).performClick();
            find(screen, "Continue").performClick();
        } else {
            screen.onBackPressed();
        }
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver the finished grid's result, so it is passed to the host
        // here. The host is expected to finish once it has handled it.
        shadowOf(host).receiveResult(grid, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }

    void assertMode(boolean pattern) {
        assertEquals(pattern, LockManager.prefs.getBoolean("pattern", false));
        // The pref, both radio buttons and the record button must agree. The record button is
        // enabled only in pattern mode and is gray otherwise.
        assertEquals(pattern, ((RadioButton) view(R.id.patternEnabled)).isChecked());
        assertEquals(!pattern, ((RadioButton) view(R.id.passwordEnable)).isChecked());
        Button record = view(R.id.recordPattern);
        assertEquals(pattern, record.isEnabled());
        assertEquals(pattern ? 0xFF33B5E5 : Color.GRAY, record.getCurrentTextColor());
    }

    @Test
    public void lockModeShowsSavedChoiceStoresNewOneAndRestartsGuard() {
        patternSaved();
        openSettings();
        assertMode(true);

        // With a pattern already saved, switching mode takes effect at once and restarts the guard
        // with the new mode in the "pattern" extra.
        click(R.id.passwordEnable);
        assertMode(false);
        assertEquals("Password to Unlock\nSettings saved", ShadowToast.getTextOfLatestToast());
        // The extra is read with default true, so false shows it was sent as false.
        assertFalse(lastService().getBooleanExtra("pattern", true));

        click(R.id.patternEnabled);
        assertMode(true);
        assertEquals("Pattern to Unlock\nSettings saved", ShadowToast.getTextOfLatestToast());
        assertTrue(lastService().getBooleanExtra("pattern", false));
        // No activity was opened, because no recording was needed.
        assertNull(nextActivity());
    }

    @Test
    public void choosingPatternWithNoneSavedRecordsOneAndTurnsPatternOn() {
        openSettings();
        assertMode(false);
        // With no pattern saved, choosing pattern sets patternRecording and opens the recording
        // screen. Pattern mode is on only after the recording completes, and the flag is cleared
        // again.
        click(R.id.patternEnabled);
        assertTrue(LockSettings.patternRecording);
        patternScreen(nextActivity(), true);
        assertMode(true);
        assertTrue(lastService().getBooleanExtra("pattern", false));
        assertTrue(LockManager.prefs.getBoolean("isPatternSaved", false));
        assertFalse(LockSettings.patternRecording);
        assertEquals("Pattern to Unlock\nSettings saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordNewPatternClearsSavedOneAndRecordsAgain() {
        patternSaved();
        openSettings();
        button("Record new pattern").performClick();
        // The saved pattern is dropped before the recording screen opens. That screen is started
        // in a new task.
        assertFalse(LockManager.prefs.getBoolean("isPatternSaved", true));
        Intent opened = nextActivity();
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        patternScreen(opened, true);
        assertMode(true);
        assertTrue(LockManager.prefs.getBoolean("isPatternSaved", false));
        assertTrue(ShadowToast.showedToast("Pattern recorded successfully"));
    }

    @Test
    public void backingOutOfRecordingFallsBackToPasswordWithWarning() {
        openSettings();
        click(R.id.patternEnabled);
        // Backing out of the recording leaves password mode on and shows a warning.
        patternScreen(nextActivity(), false);
        assertMode(false);
        assertTrue(ShadowToast.showedToast("Warning: Previous pattern cleared and No new pattern recorded yet!"));
        assertFalse(LockSettings.patternRecording);

        // the same from the record button, with pattern mode on
        patternSaved();
        openSettings();
        button("Record new pattern").performClick();
        patternScreen(nextActivity(), false);
        assertMode(false);
        // From pattern mode the same back-out also clears the saved flag and restarts the guard
        // with pattern false.
        assertFalse(LockManager.prefs.getBoolean("isPatternSaved", true));
        assertFalse(lastService().getBooleanExtra("pattern", true));
    }

    @Test
    public void protectionRadioStoresRunServiceAndStartsOrStopsGuard() {
        openSettings();
        assertTrue(((RadioButton) view(R.id.serviceEnable)).isChecked());

        // Disabling stores runService false and stops ActiveGuard. Enabling stores true and
        // restarts the guard with the runService extra.
        click(R.id.serviceDisable);
        assertFalse(LockManager.prefs.getBoolean("runService", true));
        assertEquals("Background running service stoped\nProtection disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(ActiveGuard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        click(R.id.serviceEnable);
        assertTrue(LockManager.prefs.getBoolean("runService", false));
        assertEquals("Protection started", ShadowToast.getTextOfLatestToast());
        assertTrue(lastService().getBooleanExtra("runService", false));

        // a reopened screen shows the stored choice
        click(R.id.serviceDisable);
        openSettings();
        assertTrue(((RadioButton) view(R.id.serviceDisable)).isChecked());
    }

    @Test
    public void changePasswordSavesItAndHintAndClearsFields() {
        openSettings();
        EditText password = view(R.id.newPassword), confirm = view(R.id.confirmNewPassword);
        password.setText("4321");
        confirm.setText("4321");
        ((EditText) view(R.id.passwordHint)).setText("reversed");
        ShadowLooper.idleMainLooper();
        // The layout holds the text as drawn after the password transformation, so four digits
        // appear as four stars. The idle before this lets layout happen.
        assertEquals("****", new StringBuilder(password.getLayout().getText()).toString());
        assertEquals("****", new StringBuilder(confirm.getLayout().getText()).toString());

        // A matching pair with a hint stores password and hint, then empties both password fields.
        button("Change password").performClick();
        assertEquals("4321", LockManager.prefs.getString("password", null));
        assertEquals("reversed", LockManager.prefs.getString("hint", null));
        assertEquals("Password successfully changed", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());
        assertEquals("", confirm.getText().toString());
    }

    @Test
    public void changeSecretQuestionSavesQuestionAndAnswer() {
        openSettings();
        ((EditText) view(R.id.question)).setText("First pet?");
        ((EditText) view(R.id.answer)).setText("Rex");
        // Stores question and answer, then empties the question field.
        button("Change secret question").performClick();
        assertEquals("First pet?", LockManager.prefs.getString("secretQuestion", null));
        assertEquals("Rex", LockManager.prefs.getString("answer", null));
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) view(R.id.question)).getText().toString());
    }

    @Test
    public void emptyOrUnmatchedFieldsTurnRedAndSaveNothing() {
        openSettings();
        EditText password = view(R.id.newPassword), confirm = view(R.id.confirmNewPassword);
        EditText hint = view(R.id.passwordHint), question = view(R.id.question), answer = view(R.id.answer);
        password.setText("1111");
        confirm.setText("2222");
        hint.setText("h");
        button("Change password").performClick();
        assertEquals("Password not matched, please enter again", ShadowToast.getTextOfLatestToast());
        // A mismatch shows a toast and turns the confirm field's text opaque red.
        assertEquals(0xFFFF0000, confirm.getCurrentTextColor());

        confirm.setText("1111");
        hint.setText("");
        // With the passwords now equal but the hint empty, the hint's hint text turns red and no
        // password is stored.
        button("Change password").performClick();
        assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFF0000, hint.getCurrentHintTextColor());
        assertFalse(LockManager.prefs.contains("password"));

        question.setText("Q?");
        // A question without an answer marks the answer red.
        button("Change secret question").performClick();
        assertEquals(0xFFFF0000, answer.getCurrentHintTextColor());
        answer.setText("A");
        question.setText("");
        // Reset because an earlier press may have shown the same toast text, and this check must
        // see a new one.
        ShadowToast.reset();
        button("Change secret question").performClick();
        assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFF0000, question.getCurrentHintTextColor());
        // Neither of the two failed attempts stored any part of the secret question.
        assertFalse(LockManager.prefs.contains("secretQuestion") || LockManager.prefs.contains("answer"));
    }

    /** LockSettings' "More settings" button opens MoreSettings. */
    ActivityController<MoreSettings> openMoreSettings() {
        openSettings();
        button("More settings").performClick();
        Intent intent = nextActivity();
        assertEquals(MoreSettings.class.getName(), intent.getComponent().getClassName());
        ActivityController<MoreSettings> more = Robolectric.buildActivity(MoreSettings.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return more;
    }

    PreferenceFragment fragment(Activity more) {
        // MoreSettings is expected to place a PreferenceFragment in the content container.
        return (PreferenceFragment) more.getFragmentManager().findFragmentById(android.R.id.content);
    }

    void choose(ListPreference list, String entry) {
        // Clicking the preference opens its choice dialog. The entry's index in getEntries picks
        // the row, and a missing entry gives -1.
        list.performClick(fragment(MoreSettings.activity).getPreferenceScreen());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int index = java.util.Arrays.asList(list.getEntries()).indexOf(entry);
        shadowOf(dialog).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void briefExitDurationShowsStoredChoiceAndStoresNewOne() {
        // A stored "5" is shown as "5 minutes", and timeLimit becomes 300, the minutes in seconds.
        // 20 minutes gives 1200, both in prefs and in the guard's extra.
        new LockManager(app).briefExitPrefs.edit().putString("briefExitDuration", "5").commit();
        ActivityController<MoreSettings> more = openMoreSettings();
        ListPreference duration = (ListPreference) fragment(more.get()).findPreference("briefExitDuration");
        assertEquals("5 minutes", duration.getSummary());
        assertEquals(300, LockManager.prefs.getInt("timeLimit", 0));

        lastService();
        choose(duration, "20 minutes");
        assertEquals("20 minutes", duration.getSummary());
        assertEquals(1200, LockManager.prefs.getInt("timeLimit", 0));
        assertEquals(1200, lastService().getIntExtra("timeLimit", 0));

        PreferenceFragment screen = fragment(more.get());
        screen.findPreference("allowBriefExit").performClick(screen.getPreferenceScreen());
        // The allowBriefExit change reaches the guard when MoreSettings pauses.
        more.pause();
        assertTrue(lastService().getBooleanExtra("allowBriefExit", false));

        // Reopening shows the stored 20 minutes and keeps timeLimit at 1200.
        more = openMoreSettings();
        duration = (ListPreference) fragment(more.get()).findPreference("briefExitDuration");
        assertEquals("20 minutes", duration.getSummary());
        assertEquals(1200, LockManager.prefs.getInt("timeLimit", 0));
    }

    @Test
    public void everyBriefExitChoiceSetsItsSummaryAndTimeLimitAndSwitchesGoToBriefExitPrefs() {
        PreferenceFragment screen = fragment(openMoreSettings().get());
        ListPreference duration = (ListPreference) screen.findPreference("briefExitDuration");
        // The default summary is 15 seconds. Limits are in seconds, and "Until screen is locked"
        // stores -1.
        assertEquals("15 seconds", duration.getSummary());
        String[] shown = {"15 seconds", "30 seconds", "1 minute", "5 minutes", "10 minutes", "20 minutes", "Until screen is locked"};
        int[] limits = {15, 30, 60, 300, 600, 1200, -1};
        // Walks the entries from last to first, so the first pick differs from the default and
        // every pick changes the value.
        for (int i = shown.length - 1; i >= 0; i--) {
            choose(duration, shown[i]);
            assertEquals(shown[i], duration.getSummary());
            assertEquals(limits[i], LockManager.prefs.getInt("timeLimit", 0));
            assertEquals(limits[i], lastService().getIntExtra("timeLimit", 0));
        }
        screen.findPreference("exitPrompt").performClick(screen.getPreferenceScreen());
        screen.findPreference("newAppLock").performClick(screen.getPreferenceScreen());
        // Each value is read with the opposite default, so a match shows it was stored in
        // briefExitPrefs by one click each.
        SharedPreferences read = new LockManager(app).briefExitPrefs;
        assertFalse(read.getBoolean("exitPrompt", true));
        assertTrue(read.getBoolean("newAppLock", false));
    }

    @Test
    public void aboutShowsVersionAndHomeClosesIt() throws Exception {
        Intent intent = new Intent(app, About.class);
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The test build's version name is "1.0", and About shows it with a "v" prefix. The home
        // menu item finishes the screen.
        assertEquals("1.0", version);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
