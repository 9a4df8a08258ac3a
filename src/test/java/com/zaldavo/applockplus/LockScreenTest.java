/*
 * Exercises the lock screens in PIN and pattern mode under Robolectric, driving them as a user
 * would and checking which activities and services they start. Each test begins with reset, which
 * clears static state held by Main, the lock screens and the pattern library, and registers a home
 * activity. Helpers build the intents that launch a screen: fromMain for a start through Main,
 * raised for a lock over an app, network for a switch change. Other helpers open a screen and idle
 * the looper, click keys or labelled buttons, and for patterns open the library grid from the next
 * started intent, tap its cells and hand its result back to the host. Started activities and
 * services are read from queues on the shadow application, so each read consumes one entry.
 */
package com.zaldavo.applockplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * PIN and PAT let one loop run the same steps against both screens, since raised and network
     * take either class.
     */
    private static final Class<?> PIN = PasswordActivity.class, PAT = MyLockPatternActivity.class;
    private Application app;

    /**
     * Clears the static fields the screens read and write, so a value left by one test cannot
     * change the next.
     */
    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Main.launching = false;
        Main.instance = null;
        PasswordActivity.activity = null;
        PasswordFragment.lockedPackageName = null;
        MyLockPatternActivity.instance = null;
        LockPatternActivity.a_3 = null;
        // Built here, before any helper touches LockManager.prefs, because savePin, fromMain and
        // the assertions all read and write that field.
        new LockManager(app);
        // Gives the package manager an activity that answers a MAIN/HOME/DEFAULT intent, so a home
        // intent from a closing screen has something to resolve to.
        ComponentName home = new ComponentName("com.home", "com.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_HOME);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, f);
    }

    /**
     * Removes the returned intent from the queue. Returns null once nothing else was started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextName() {
        return next().getComponent().getClassName();
    }

    /**
     * Same queue behaviour as next, for started services.
     */
    private Intent service() {
        return shadowOf(app).getNextStartedService();
    }

    /** The task behind the locked app comes back; then a background thread restarts the guard. */
    private void backToLauncher() throws InterruptedException {
        // Expects the activity at the top of the task behind the locked app. raised lists
        // com.other then com.home, and tasks names each top activity as package plus ".A", so this
        // is com.home.A.
        assertEquals("com.home.A", nextName());
        tasks("com.home", "com.other");
        guardRestarted();
        // Empties the activity queue, so a later next in the same test sees only new starts.
        shadowOf(app).clearNextStartedActivities();
    }

    private void guardRestarted() throws InterruptedException {
        // The service start comes from another thread, so this polls up to 100 times at 50 ms,
        // about 5 seconds. peek leaves the intent queued for service to consume.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) Thread.sleep(50);
        assertNotNull(service());
    }

    /** Running tasks, most recent first. */
    private void tasks(String... pkgs) {
        // Each package becomes one task whose base and top activity are both package plus ".A".
        // For example, "com.home" gives com.home.A.
        ArrayList<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        for (String p : pkgs) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            t.baseActivity = t.topActivity = new ComponentName(p, p + ".A");
            list.add(t);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
    }

    private Intent fromMain(boolean pattern) {
        // The mode flag is committed before Main is built, because the tests expect true to open
        // MyLockPatternActivity and false to open PasswordActivity.
        LockManager.prefs.edit().putBoolean("pattern", pattern).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zaldavo.applockplus", Main.class.getName());
        Robolectric.buildActivity(Main.class, launch).setup();
        // The test expects Main to set launching on a launcher start. raised clears it again to
        // stand for a screen the guard opened.
        assertTrue(Main.launching);
        return next();
    }

    /** As ActiveGuard raises the lock over com.other, the launcher behind. */
    private Intent raised(Class<?> screen) {
        Main.launching = false;
        tasks("com.other", "com.home");
        // There is no Main start here, so the screen gets its target from these extras: package
        // com.other, label "Other" and a 4 by 4 bitmap icon.
        return new Intent(app, screen).putExtra("packageToActive", "com.other").putExtra("className", "Other")
                .putExtra("packageToActivateName", "Other")
                .putExtra("packageToActivateIcon", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    /**
     * Carries no packageToActive. In these tests type 1 goes with the Wi-Fi checks, 2 with mobile
     * data and 3 with Bluetooth. changeTo 1 is expected to turn the radio on and 2 to turn it off.
     */
    private Intent network(Class<?> screen, int type, int changeTo) {
        return new Intent(app, screen).putExtra("network", type).putExtra("packageToActivateName", "Net")
                .putExtra("changeStateTo", changeTo);
    }

    private WifiManager wifi(boolean on) {
        WifiManager w = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        w.setWifiEnabled(on);
        return w;
    }

    /**
     * setup runs the create, start and resume steps. The idle then runs anything the screen posted
     * to the main looper during startup.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent in) {
        T a = Robolectric.buildActivity(cls, in).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static PasswordActivity pin(Intent in) {
        return open(PasswordActivity.class, in);
    }

    private static MyLockPatternActivity pattern(Intent in) {
        return open(MyLockPatternActivity.class, in);
    }

    private static void keys(Activity a, int... ids) {
        // Clicks each id in order and idles once at the end, so posted updates from all the clicks
        // have run before the caller checks.
        for (int id : ids) a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case. The
        // first match is clicked, and an empty result throws.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return view(a, id).getText().toString();
    }

    /**
     * Stores PIN "42". The tests enter it with button4 then button2, and the recovery answer "Rex"
     * is checked by helpShowsPasswordForRightAnswer.
     */
    private void savePin() {
        LockManager.prefs.edit().putString("password", "42").putString("hint", "pet")
                .putString("secretQuestion", "Dog name").putString("answer", "Rex").commit();
    }

    /**
     * The stored pattern "123" matches drawing cells 1, 2 and 3 in the tests that unlock.
     */
    private void savePattern() {
        LockManager.prefs.edit().putBoolean("isPatternSaved", true).commit();
        app.getSharedPreferences("lockpattern", 0).edit().putString("pattern", "123").commit();
    }

    private static LockPatternActivity tap(LockPatternActivity lp, String button, int... cells) {
        // Cells are found by their integer tag. A null button means backing out of the grid
        // instead of pressing a label.
        for (int c : cells) lp.getWindow().getDecorView().findViewWithTag(c).performClick();
        if (button == null) lp.onBackPressed(); else press(lp, button);
        return lp;
    }

    private static void result(Activity host, Intent screen, LockPatternActivity lp) {
        // Robolectric does not pass a finished child's result to its caller, so the grid's result
        // code and data are delivered to the host by hand.
        shadowOf(host).receiveResult(screen, shadowOf(lp).getResultCode(), shadowOf(lp).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Assumes the host's most recent start was the grid intent. It opens the grid, drives it and
     * returns its result in one step.
     */
    private LockPatternActivity draw(Activity host, String button, int... cells) {
        Intent screen = next();
        LockPatternActivity lp = tap(open(LockPatternActivity.class, screen), button, cells);
        result(host, screen, lp);
        return lp;
    }

    @Test
    public void setupWizardSavesPinAndOpensMaster() {
        // With nothing saved, a Main start in PIN mode opens the setup wizard. button1 then
        // button2 show "*2": the older digit is masked at once and the newest is masked after a
        // delay.
        PasswordActivity a = pin(fromMain(false));
        keys(a, R.id.button1);
        // Clicked without idling, so the unmasked newest digit can be checked before the delayed
        // masking runs.
        a.findViewById(R.id.button2).performClick();
        assertEquals("*2", text(a, R.id.password));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("**", text(a, R.id.password));
        // button12 deletes the last digit, leaving "1". Adding button3 makes the first entry "13",
        // which is confirmed with 1 and 3 and saved as "13".
        keys(a, R.id.button12);
        assertEquals("*", text(a, R.id.password));
        keys(a, R.id.button3);
        press(a, "Next");
        keys(a, R.id.button1, R.id.button3);
        press(a, "Next");
        view(a, R.id.hint).setText("pet");
        view(a, R.id.secret_question).setText("Dog name");
        view(a, R.id.answer).setText("Rex");
        keys(a, R.id.finish);
        assertEquals("13", LockManager.prefs.getString("password", ""));
        assertEquals("Rex", LockManager.prefs.getString("answer", ""));
        assertEquals(Master.class.getName(), nextName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wizardRejectsEmptyAndMismatchedAndRedoes() {
        PasswordActivity a = pin(fromMain(false));
        press(a, "Next");
        // Next with an empty entry marks the field's hint red and shows a toast instead of moving
        // on.
        assertEquals(Color.RED, view(a, R.id.password).getCurrentHintTextColor());
        assertEquals("Please enter required field", ShadowToast.getTextOfLatestToast());
        // Eleven presses keep only ten points, so an entry is capped at ten digits.
        for (int i = 0; i < 11; i++) keys(a, R.id.button5);
        assertEquals(10, PasswordStepFragment.passwordPoints.size());
        press(a, "Next");
        keys(a, R.id.button5);
        // A confirm of "5" against the ten fives does not match, which turns the field text red.
        press(a, "Next");
        assertEquals(Color.RED, view(a, R.id.password).getCurrentTextColor());
        assertEquals("Password not matched, please try again", ShadowToast.getTextOfLatestToast());
        // button11 clears the whole entry back to zero points.
        keys(a, R.id.button11);
        assertEquals(0, PasswordStepFragment.passwordPoints.size());
        keys(a, R.id.button7);
        press(a, "Next");
        keys(a, R.id.button7);
        press(a, "Next");
        for (int id : new int[] {R.id.hint, R.id.secret_question, R.id.answer}) {
            // The toast is reset on each pass, so the check reads only the toast raised by this
            // finish press.
            ShadowToast.reset();
            keys(a, R.id.finish);
            // Hint, question and answer are checked in that order. Each empty one turns red and
            // blocks finishing, and filling it with "x" moves the failure to the next field.
            assertEquals(Color.RED, view(a, id).getCurrentHintTextColor());
            assertEquals("Please enter required field", ShadowToast.getTextOfLatestToast());
            view(a, id).setText("x");
        }
        // redo returns to the keypad step without saving, so the password pref is still empty.
        keys(a, R.id.redo);
        assertNull(a.findViewById(R.id.hint));
        assertNotNull(a.findViewById(R.id.button1));
        assertEquals("", LockManager.prefs.getString("password", ""));
    }

    @Test
    public void wizardAndHelpScreensAreRecreatedOnRotation() {
        Intent in = fromMain(false);
        ActivityController<PasswordActivity> c = Robolectric.buildActivity(PasswordActivity.class, in).setup();
        keys(c.get(), R.id.button1);
        press(c.get(), "Next");
        keys(c.get(), R.id.button1);
        press(c.get(), "Next");
        assertNotNull(c.get().findViewById(R.id.finish));
        // Recreating on the finish step shows the keypad again, so the wizard starts over instead
        // of restoring its step.
        c.recreate();
        assertNotNull(c.get().findViewById(R.id.button1));
        savePin();
        c = Robolectric.buildActivity(PasswordActivity.class, in).setup();
        // With a PIN saved, the same intent opens the unlock screen, and its help page is expected
        // to survive recreate.
        press(c.get(), "Forgot password?");
        c.recreate();
        assertNotNull(c.get().findViewById(R.id.appName));
    }

    @Test
    public void pinFromMainOpensMaster() {
        savePin();
        PasswordActivity a = pin(fromMain(false));
        // A Main start labels the screen "App Lock" and shows an icon, then 4 and 2 match "42" and
        // open Master.
        assertEquals("App Lock", text(a, R.id.appName));
        assertNotNull(((ImageView) a.findViewById(R.id.appIcon)).getDrawable());
        keys(a, R.id.button4, R.id.button2);
        assertEquals(Master.class.getName(), nextName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinForAppLetsItRunAndLeaveKeyLeaves() throws Exception {
        savePin();
        PasswordActivity a = pin(raised(PIN));
        assertEquals("Other", text(a, R.id.appName));
        // Drops services started while the screen opened, so service() below sees only what the
        // keys cause.
        shadowOf(app).clearStartedServices();
        // "43" does not match, so nothing starts and the screen stays. Deleting the 3 and adding 2
        // gives "42", which starts a service allowing com.other and starts no activity.
        keys(a, R.id.button4, R.id.button3);
        assertNull(service());
        assertFalse(a.isFinishing());
        keys(a, R.id.button12, R.id.button2);
        assertEquals("com.other", service().getStringExtra("permissionToRunPackage"));
        assertTrue(a.isFinishing());
        assertNull(next());

        a = pin(raised(PIN));
        // button11 leaves the lock without unlocking.
        keys(a, R.id.button11);
        backToLauncher();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWithNoTaskBehindOrTheStoreNewestStillCloses() throws Exception {
        savePin();
        savePattern();
        // Registered so that an intent for com.android.vending.A resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "com.android.vending.A"));
        for (Class<?> screen : new Class<?>[] {PIN, PAT}) {
            // Two task lists per screen: an empty one, and one whose newest task is
            // com.android.vending. In both cases leaving closes the screen and restarts the guard.
            // With the list, the newest task's top activity is brought back even though it is that
            // package.
            for (String[] behind : new String[][] {{}, {"com.android.vending", "com.android.packageinstaller", "com.home"}}) {
                Intent in = raised(screen);
                tasks(behind);
                Activity a = screen == PIN ? pin(in) : pattern(in);
                if (screen == PIN) keys(a, R.id.button11); else draw(a, null);
                if (behind.length > 0) assertEquals("com.android.vending.A", nextName());
                assertTrue(a.isFinishing());
                guardRestarted();
                shadowOf(app).clearNextStartedActivities();
            }
        }
    }

    @Test
    public void switchLockLeftWithNoAppTargetClosesAndRestartsGuard() throws Exception {
        savePin();
        savePattern();
        // Clears the static target, so the pattern screen for a switch change has no app to send
        // back to.
        MyLockPatternActivity.packageToActive = null;
        draw(pattern(network(PAT, 1, 1)), null);
        guardRestarted();
        // Pausing the PIN switch screen without any input also restarts the guard.
        Robolectric.buildActivity(PasswordActivity.class, network(PIN, 1, 1)).setup().pause();
        guardRestarted();
        PasswordActivity a = pin(network(PIN, 1, 1));
        keys(a, R.id.button11);
        assertTrue(a.isFinishing());
        guardRestarted();
    }

    @Test
    public void helpShowsPasswordForRightAnswer() {
        savePin();
        PasswordActivity a = pin(fromMain(false));
        press(a, "Forgot password?");
        // The help page shows the stored hint and question with fixed prefixes.
        assertEquals("Your password hint: pet", text(a, R.id.hint));
        assertEquals("Question: Dog name ?", text(a, R.id.secret_question));
        press(a, "Recover");
        // Recover with an empty answer marks the answer's hint red.
        assertEquals(Color.RED, view(a, R.id.answer).getCurrentHintTextColor());
        view(a, R.id.answer).setText("Max");
        press(a, "Recover");
        assertTrue(text(a, R.id.password).startsWith("Incorrect answer"));
        assertEquals(Color.RED, view(a, R.id.password).getCurrentTextColor());
        // "rEX" is accepted against the stored "Rex", so the answer check ignores case. The
        // password is then shown in green.
        view(a, R.id.answer).setText("rEX");
        press(a, "Recover");
        assertEquals("Your password is: 42", text(a, R.id.password));
        assertEquals(Color.GREEN, view(a, R.id.password).getCurrentTextColor());
        press(a, "Close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinUnlocksWifiSwitch() {
        savePin();
        // Wi-Fi starts off. Unlocking a type 1 change to 1 sets the Wi-Fi keep-state flag, starts
        // a service and turns Wi-Fi on.
        WifiManager wifi = wifi(false);
        PasswordActivity a = pin(network(PIN, 1, 1));
        shadowOf(app).clearStartedServices();
        keys(a, R.id.button4, R.id.button2);
        assertTrue(LockManager.isKeepStateWiFi());
        assertNotNull(service());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void switchUnlockClearsKeepStateThenBluetoothAndMobileData() {
        savePin();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // The keep-state flag is set beforehand. Opening the switch screen clears it, and
        // unlocking sets it again and enables Bluetooth.
        LockManager.prefs.edit().putBoolean("keepStateBluetooth", true).commit();
        PasswordActivity a = pin(network(PIN, 3, 1));
        assertFalse(LockManager.isKeepStateBluetooth());
        keys(a, R.id.button4, R.id.button2);
        assertTrue(LockManager.isKeepStateBluetooth());
        assertTrue(bt.isEnabled());
        // Type 2 goes through the same unlock and sets the mobile keep-state flag.
        a = pin(network(PIN, 2, 1));
        shadowOf(app).clearStartedServices();
        keys(a, R.id.button4, R.id.button2);
        assertTrue(LockManager.isKeepStateMobile());
        assertNotNull(service());
        assertTrue(a.isFinishing());
    }

    @Test
    public void patternRecordedThenConfirmedOpensMaster() {
        Intent in = fromMain(true);
        assertEquals(MyLockPatternActivity.class.getName(), in.getComponent().getClassName());
        MyLockPatternActivity m = pattern(in);
        // In pattern mode with none saved, the first drawing of 1-5-9 ends with Continue and
        // records the pattern. The second drawing of the same cells ends with Confirm and opens
        // Master.
        draw(m, "Continue", 1, 5, 9);
        assertTrue(LockManager.prefs.getBoolean("isPatternSaved", false));
        assertEquals("Pattern recorded successfully", ShadowToast.getTextOfLatestToast());
        draw(m, "Confirm", 1, 5, 9);
        assertEquals(Master.class.getName(), nextName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void patternForAppAndSwitchAndFromPinScreen() {
        savePattern();
        savePin();
        PasswordActivity a = pin(raised(PIN));
        // drawPattern hands over from the PIN screen to the pattern screen and keeps
        // packageToActive. The PIN screen finishes once the pattern screen opens.
        keys(a, R.id.drawPattern);
        Intent in = next();
        assertEquals("com.other", in.getStringExtra("packageToActive"));
        MyLockPatternActivity m = pattern(in);
        assertTrue(a.isFinishing());
        shadowOf(app).clearStartedServices();
        // 1-2-3 matches the stored "123", so the app is allowed to run.
        draw(m, "Confirm", 1, 2, 3);
        assertEquals("com.other", service().getStringExtra("permissionToRunPackage"));
        assertTrue(m.isFinishing());

        WifiManager wifi = wifi(true);
        // With Wi-Fi on, a change to 2 clears the keep-state flag on open, then the unlock sets it
        // and turns Wi-Fi off.
        m = pattern(network(PAT, 1, 2));
        assertFalse(LockManager.isKeepStateWiFi());
        draw(m, "Confirm", 1, 2, 3);
        assertTrue(LockManager.isKeepStateWiFi());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void patternBackWrongTriesAndForgot() throws Exception {
        savePattern();
        savePin();
        MyLockPatternActivity m = pattern(raised(PAT));
        // Backing out of the grid sends the user to the launcher and finishes both the host and
        // the grid.
        LockPatternActivity lp = draw(m, null);
        backToLauncher();
        assertTrue(m.isFinishing() && lp.isFinishing());

        m = pattern(raised(PAT));
        Intent screen = next();
        lp = open(LockPatternActivity.class, screen);
        // A single cell 9 never matches. The grid must still be open before each of the 25 tries,
        // and only after the last one is its result handed back.
        for (int i = 0; i < 25; i++) {
            assertFalse(lp.isFinishing());
            tap(lp, "Confirm", 9);
        }
        result(m, screen, lp);
        // Too many wrong tries make the host ask for the password and return to the launcher.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter password"));
        backToLauncher();
        assertTrue(m.isFinishing());

        m = pattern(raised(PAT));
        // "Forgot pattern?" with no cells drawn makes the host open PasswordActivity for the same
        // package and close both pattern screens.
        lp = tap(open(LockPatternActivity.class, next()), "Forgot pattern?");
        Intent forgot = next();
        assertEquals(PasswordActivity.class.getName(), forgot.getComponent().getClassName());
        pin(forgot);
        assertEquals("com.other", PasswordFragment.lockedPackageName);
        assertTrue(m.isFinishing() && lp.isFinishing());
    }

    @Test
    public void digitKeyRingAnimatesAndStillClicks() throws Exception {
        savePin();
        PasswordActivity a = pin(fromMain(false));
        MyButton b = a.findViewById(R.id.button5);
        assertTrue(b.getWidth() > 0);
        // A touch down and up at (5,5), 50 ms apart, starts the ring animation, and the 500 ms
        // idle lets it run to its end.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The ring radius is private, so it is read by reflection. At the end it is expected to
        // equal three times the button width, within 0.01.
        Field radius = MyButton.class.getDeclaredField("radius");
        radius.setAccessible(true);
        assertEquals(3f * b.getWidth(), radius.getFloat(b), 0.01);
        // The animated press still counts as a click and enters one digit.
        assertEquals("*", text(a, R.id.password));
    }
}
