/*
 * Robolectric tests that drive the Master app list against a faked package manager and check the
 * rendered rows, the lock toggles, select-all, refresh, the menu, the exit dialog and which
 * ActiveGuard start intents the activity sends. setUp installs six packages and makes AsyncTasks
 * run inline, so each test's open() returns with the list already built. Rows are found by their
 * title text through row(), tag() and locked(), and stored state is read back from the
 * "com.zaldavo.applockplus" preferences. Started services queue up in the shadow application, so
 * tests drain them with lastService() before an action, and the next read then holds only what
 * that action sent.
 */
package com.zaldavo.applockplus;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.View;
import android.widget.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The app list (Master), opened as after an unlock, over a few installed launcher apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppListTest {
    private static final String[] ALL = {"com.example.zeta", "com.example.alpha", "com.android.dialer",
            "com.android.packageinstaller", "call.incoming", "com.android.settings", "com.android.vending"};
    private static final String ZETA = "{\"com.example.zeta\":\"com.example.zeta\"}";
    private static final String P = "protectedPackages";
    /**
     * MARKET is checked only as a prefix of the started URI, while STORE must match exactly.
     */
    private static final String MARKET = "market://search?q=pub:";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.zaldavo.applockplus";
    private Application app;
    private ActivityController<Master> controller;
    private Master m;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs every AsyncTask at once on the calling thread; loadingListsLauncherAppsInSections
        // replaces this with a queue so it can see the loading state.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // skipLock is static and would otherwise carry over from an earlier test.
        LockManager.skipLock = false;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        install(pm, "com.example.zeta", "Zeta Notes", false, ".Z");
        install(pm, "com.example.alpha", "Alpha Mail", false, ".A");
        install(pm, "com.android.dialer", "Phone", true, ".Dial");
        install(pm, "com.android.settings", "Settings", true, ".Settings", ".WifiSettings");
        install(pm, "com.android.vending", "Play Store", true, ".Store");
        // The home package also gets a HOME/DEFAULT filter; the expected rows leave out its
        // "Launcher" label.
        install(pm, "com.example.home", "Launcher", true, ".Home");
        pm.addIntentFilterForActivity(new ComponentName("com.example.home", "com.example.home.Home"),
                filter(Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT));
    }

    private static IntentFilter filter(String... categories) {
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        for (String c : categories) f.addCategory(c);
        return f;
    }

    /**
     * Adds a package with one ApplicationInfo shared by all its activities; system sets
     * FLAG_SYSTEM. Each activity is named package plus suffix, e.g. "com.android.dialer.Dial", and
     * gets a MAIN/LAUNCHER filter so launcher queries find it.
     */
    private void install(ShadowPackageManager pm, String pkg, String label, boolean system, String... acts) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        ApplicationInfo ai = pi.applicationInfo = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(pi);
        for (String n : acts) {
            ActivityInfo a = new ActivityInfo();
            a.packageName = pkg;
            a.name = pkg + n;
            a.applicationInfo = ai;
            pm.addOrUpdateActivity(a);
            pm.addIntentFilterForActivity(new ComponentName(pkg, a.name), filter(Intent.CATEGORY_LAUNCHER));
        }
    }

    private Master open() {
        // setup() runs create through resume; idling then runs anything the activity posted, and m
        // is kept for the helpers below.
        controller = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup();
        idleMainLooper();
        return m = controller.get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.zaldavo.applockplus", 0);
    }

    /**
     * Only rows laid out as children are searched, which is why the class runs on a 1600dp-high
     * screen where all 12 rows fit. Header rows have no title view and are skipped.
     */
    private View row(String name) {
        ListView list = m.findViewById(R.id.apps_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String tag(String name) {
        return text(row(name).findViewById(R.id.tag));
    }

    private boolean locked(String name) {
        return ((ToggleButton) row(name).findViewById(R.id.lockUnlockImage)).isChecked();
    }

    private void tap(String name) {
        row(name).findViewById(R.id.lockUnlockImage).performClick();
        // Idling 100 ms of looper time lets posted work such as the toast run before the test
        // reads it.
        idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Drains the started services, giving the last. */
    private Intent lastService() {
        Intent last = null;
        // Popping until null empties the queue, so this helper also resets what the next call will
        // return.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        return last;
    }

    private int vis(int id) {
        return m.findViewById(id).getVisibility();
    }

    private ShadowAlertDialog dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String packages() {
        return prefs().getString(P, null);
    }

    private int allIcon() {
        // Gives the drawable resource id the select-all button was set from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageButton) m.findViewById(R.id.selectAll)).getDrawable()).getCreatedFromResId();
    }

    /** Taps select-all and answers; Yes waits for the lock-all thread's guard restart. */
    private Intent selectAll(String type, int button) throws Exception {
        // Drains earlier starts so the polled service below can only come from this lock or
        // unlock.
        lastService();
        m.findViewById(R.id.selectAll).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to " + type + "?", shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        idleMainLooper();
        // On No nothing more happens, so the helper returns without waiting.
        if (button != BUTTON_POSITIVE) return null;
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Saving Settings", shadowOf(progress).getTitle().toString());
        Intent guard = null;
        // The lock-all work finishes on its own thread, so this polls up to 500 times 10 ms, about
        // 5 s, for the restarted guard.
        for (int i = 0; i < 500 && guard == null; i++) {
            Thread.sleep(10);
            guard = shadowOf(app).getNextStartedService();
        }
        idleMainLooper();
        // The "Saving Settings" progress dialog must be closed once the guard has been restarted.
        assertFalse(progress.isShowing());
        return guard;
    }

    /**
     * With AsyncTasks queued instead of run, checks the loading state, then the sections, tags and
     * lock states after the first job runs, and the icons after the rest.
     */
    @Test
    public void loadingListsLauncherAppsInSections() {
        List<Runnable> jobs = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
        // Zeta starts locked through the stored list and Bluetooth through its own boolean flag.
        prefs().edit().putString(P, ZETA)
                .putBoolean("isBluetoothProtected", true).commit();
        open();
        assertEquals(View.VISIBLE, vis(R.id.progressBar));
        assertEquals(View.VISIBLE, vis(R.id.loading));
        jobs.remove(0).run();
        idleMainLooper();

        ListView list = m.findViewById(R.id.apps_list_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.title);
            // Header rows have no title view, so the row view itself is read as text.
            rows.append(text(t == null ? list.getChildAt(i) : t)).append('|');
        }
        assertEquals("Advanced|Install/Uninstall|Incoming Call|Play Store|Settings|Switch|WiFi|Bluetooth|"
                + "General|Alpha Mail|Phone|Zeta Notes|", rows.toString());
        // 9 counts entries only; the 12 rows include the three headings Advanced, Switch and
        // General.
        assertEquals("Apps : 9", text(m.findViewById(R.id.totalApps)));
        assertEquals(View.GONE, vis(R.id.progressBar));
        assertEquals(View.GONE, vis(R.id.loading));
        assertEquals("Prevent force-stop or uninsalling application from system settings", tag("Settings"));
        assertEquals("Prevent installing or uninstalling application", tag("Play Store"));
        assertEquals("Third-party application", tag("Alpha Mail"));
        assertTrue(locked("Zeta Notes") && locked("Bluetooth"));
        assertFalse(locked("Alpha Mail") || locked("WiFi") || locked("Settings"));

        ImageView icon = row("Zeta Notes").findViewById(R.id.icon);
        // Until the remaining jobs run, the row shows the adapter's shared placeholder icon.
        assertSame(Master.runningAdapter.defaultIcon, icon.getDrawable());
        while (!jobs.isEmpty()) jobs.remove(0).run();
        idleMainLooper();
        assertSame(((AppEntry) Master.runningAdapter.getItem(2)).getIcon(), icon.getDrawable());
    }

    /**
     * Each tap toggles one entry, shows a toast, stores the change and restarts the guard with the
     * new list.
     */
    @Test
    public void tappingRowTogglesItsLock() {
        open();
        lastService();
        tap("Alpha Mail");
        assertEquals("Locked: Alpha Mail", toast());
        assertEquals("{\"com.example.alpha\":\"com.example.alpha\"}", packages());
        assertEquals("[com.example.alpha]", lastService().getStringArrayListExtra(P).toString());

        // Stores status 2 and sets the all-locked icon, as Lock All does; the next unlock must
        // drop the status to 1 and restore the lock-all icon.
        prefs().edit().putInt("allLockStatus", 2).commit();
        Master.updateLockAllIcon(2);
        tap("Alpha Mail");
        assertEquals("Unlocked: Alpha Mail", toast());
        assertEquals("{}", packages());
        assertEquals(1, prefs().getInt("allLockStatus", 0));
        assertEquals(R.drawable.ic_action_all, allIcon());
        assertTrue(lastService().getStringArrayListExtra(P).isEmpty());

        // Incoming Call is kept as the pseudo-package "call.incoming" in the same JSON map, while
        // WiFi and Bluetooth are kept as boolean preferences.
        tap("Incoming Call");
        assertEquals("Locked: Incoming Call", toast());
        assertEquals("{\"call.incoming\":\"call.incoming\"}", packages());
        tap("WiFi");
        assertEquals("Locked: WiFi", toast());
        assertTrue(lastService().getBooleanExtra("isNetworkWifiProtected", false));
        tap("Bluetooth");
        assertEquals("Locked: Bluetooth", toast());
        assertTrue(prefs().getBoolean("isBluetoothProtected", false));
        assertTrue(locked("WiFi") && locked("Incoming Call") && !locked("Alpha Mail"));
    }

    /**
     * Lock All must protect every key in ALL, set both radio flags and status 2; Unlock All must
     * clear them all and set status 1.
     */
    @Test
    public void lockAllThenUnlockAll() throws Exception {
        open();
        Intent guard = selectAll("Lock All", BUTTON_POSITIVE);
        assertEquals(new TreeSet<>(Arrays.asList(ALL)), new TreeSet<>(guard.getStringArrayListExtra(P)));
        assertTrue(prefs().getBoolean("isNetworkWifiProtected", false) && prefs().getBoolean("isBluetoothProtected", false));
        assertEquals(2, prefs().getInt("allLockStatus", 0));
        assertEquals(R.drawable.ic_action_all_unlock, allIcon());
        assertTrue(locked("Zeta Notes") && locked("WiFi") && locked("Incoming Call"));

        guard = selectAll("Unlock All", BUTTON_POSITIVE);
        assertTrue(guard.getStringArrayListExtra(P).isEmpty());
        assertEquals("{}", packages());
        assertFalse(prefs().getBoolean("isNetworkWifiProtected", true) || prefs().getBoolean("isBluetoothProtected", true));
        assertEquals(1, prefs().getInt("allLockStatus", 0));
        assertEquals(R.drawable.ic_action_all, allIcon());
        assertFalse(locked("Zeta Notes") || locked("Bluetooth") || locked("Settings"));
    }

    /**
     * No on the confirm dialog stores nothing and starts no service; while a refresh is loading,
     * select-all opens no dialog at all.
     */
    @Test
    public void selectAllDoesNothingOnNoOrWhileLoading() throws Exception {
        open();
        selectAll("Lock All", BUTTON_NEGATIVE);
        // Gives any stray saving thread time to run before the test checks that nothing was
        // stored.
        Thread.sleep(100);
        assertNull(packages());
        assertEquals(0, prefs().getInt("allLockStatus", 0));
        assertNull(lastService());

        ShadowAlertDialog.reset();
        m.findViewById(R.id.refresh).performClick();
        // Clicked before the looper is idled, so the reload started by refresh is still running.
        m.findViewById(R.id.selectAll).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleMainLooper();
    }

    @Test
    public void refreshReloadsAndLockAllStillWorks() throws Exception {
        open();
        View refresh = m.findViewById(R.id.refresh);
        // Two rounds: refresh stays disabled until the reload ends, and each reload installs a new
        // adapter with the same 9 apps and 12 rows.
        for (int i = 0; i < 2; i++) {
            Object before = Master.runningAdapter;
            refresh.performClick();
            assertFalse(refresh.isEnabled());
            idleMainLooper();
            assertTrue(refresh.isEnabled());
            assertNotSame(before, Master.runningAdapter);
            assertEquals("Apps : 9", text(m.findViewById(R.id.totalApps)));
            assertEquals(12, ((ListView) m.findViewById(R.id.apps_list_view)).getChildCount());
        }
        // Lock All must still reach every row after the list has been rebuilt.
        selectAll("Lock All", BUTTON_POSITIVE);
        assertEquals(ALL.length, new JSONObject(packages()).length());
        assertTrue(locked("Alpha Mail") && locked("Play Store") && locked("Bluetooth"));
    }

    @Test
    public void menuOpensSettingsStoreAndAbout() {
        open();
        // Each started() pops the next started activity, so each check sees only the latest menu
        // action.
        shadowOf(m).clickMenuItem(R.id.action_settings);
        assertEquals(LockSettings.class.getName(), started().getComponent().getClassName());
        shadowOf(m).clickMenuItem(R.id.action_rate);
        assertEquals(STORE, started().getDataString());
        shadowOf(m).clickMenuItem(R.id.action_more_apps);
        assertTrue(started().getDataString().startsWith(MARKET));
        shadowOf(m).clickMenuItem(R.id.action_about);
        assertTrue(dialog().getMessage().toString().startsWith("App Lock Plus(1.0)"));
        shadowOf(m).clickMenuItem(R.id.action_close);
        assertEquals("Exit Application", dialog().getTitle().toString());
        // Close only opens the exit dialog; the activity is still open until a button is pressed.
        assertFalse(m.isFinishing());
    }

    /** Opens Master, leaves by Back or Close, presses the exit dialog's button (0: no dialog). */
    private boolean exit(boolean back, int button) {
        open();
        // Clears dialogs left by open(), such as the first-run warning, so only the exit dialog is
        // found.
        ShadowAlertDialog.reset();
        if (back) m.onBackPressed(); else shadowOf(m).clickMenuItem(R.id.action_close);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Button 0 means no dialog is expected: with exitPrompt off, both Back and Close finish at
        // once.
        if (button == 0) assertNull(d);
        else {
            assertFalse(m.isFinishing());
            assertEquals("Exit Application", shadowOf(d).getTitle().toString());
            d.getButton(button).performClick();
            idleMainLooper();
        }
        return m.isFinishing();
    }

    /**
     * The exit dialog has two styles. In the first, Neutral opens the store page and stores
     * isRateMeDialogStyle false; in the second, Neutral opens the market search. In either style
     * Yes just finishes, and No finishes and turns exitPrompt off.
     */
    @Test
    public void exitDialogButtonsInBothStyles() {
        // exitPrompt is kept in the default preferences file, not in the file prefs() reads.
        SharedPreferences exitPrefs = app.getSharedPreferences("com.zaldavo.applockplus_preferences", 0);
        assertTrue(exit(false, BUTTON_POSITIVE));
        assertNull(started());
        assertTrue(exit(true, BUTTON_NEUTRAL));
        assertFalse(prefs().getBoolean("isRateMeDialogStyle", true));
        assertEquals(STORE, started().getDataString());

        assertTrue(exit(true, BUTTON_POSITIVE));
        assertNull(started());
        assertTrue(exit(false, BUTTON_NEUTRAL));
        assertTrue(started().getDataString().startsWith(MARKET));
        assertTrue(exitPrefs.getBoolean("exitPrompt", true));
        assertTrue(exit(false, BUTTON_NEGATIVE));
        assertFalse(exitPrefs.getBoolean("exitPrompt", true));

        // Restores the first style with the prompt on, to check that No also disables the prompt
        // in that style.
        prefs().edit().putBoolean("isRateMeDialogStyle", true).commit();
        exitPrefs.edit().putBoolean("exitPrompt", true).commit();
        assertTrue(exit(true, BUTTON_NEGATIVE));
        assertFalse(exitPrefs.getBoolean("exitPrompt", true));

        // exitPrompt is now false, so both ways out finish without a dialog.
        assertTrue(exit(false, 0));
        assertTrue(exit(true, 0));
    }

    /**
     * The first open shows the "Attention" warning and the running subtitle. Pausing restarts
     * ActiveGuard with the list as stored at that moment; with runService false there is no
     * warning and the subtitle changes.
     */
    @Test
    public void firstOpenWarnsSubtitleShowsServiceAndPauseRestartsGuard() {
        open();
        assertEquals("Attention", dialog().getTitle().toString());
        assertEquals("Protecting apps", m.getActionBar().getSubtitle());
        prefs().edit().putString(P, ZETA).commit();
        lastService();
        controller.pause();
        Intent guard = lastService();
        assertEquals(ActiveGuard.class.getName(), guard.getComponent().getClassName());
        assertEquals("[com.example.zeta]", guard.getStringArrayListExtra(P).toString());

        ShadowAlertDialog.reset();
        prefs().edit().putBoolean("runService", false).commit();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Service disabled", m.getActionBar().getSubtitle());
    }

    @Test
    public void adShowsWhenLoaded() {
        open();
        assertEquals(View.VISIBLE, vis(R.id.adView));
    }
}
