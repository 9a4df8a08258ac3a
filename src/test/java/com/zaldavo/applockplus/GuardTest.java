/*
 * Robolectric tests for the ActiveGuard service and the receivers around it: the foreground check
 * and brief-exit window, radio protection, keyguard handling, calls, boot, the home key, new
 * packages and the daemon file. setUp resets the guard's static state by reflection, installs and
 * protects com.alpha, and leaves mobile data active with WiFi off. Most tests start the service
 * with runService false, so its watcher stops and the test calls checkForegroundApp or
 * enforceNetworkProtection itself after setting the foreground with front(). Lock screens are read
 * from the shadow application's queue of started activities. After each test, endWatcher destroys
 * the service and waits for its worker thread to end.
 */
package com.zaldavo.applockplus;

import static android.content.Intent.*;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.app.ActivityManager.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import com.haibison.android.lockpattern.LockPatternActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {
  static final String SELF = "com.zaldavo.applockplus";
  Application app;
  ActivityManager am;
  ConnectivityManager cm;
  WifiManager wm;
  BluetoothAdapter bt;
  ShadowTelephonyManager tm;
  ShadowKeyguardManager km;
  LockManager lm;
  ServiceController<ActiveGuard> sc;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    bt = BluetoothAdapter.getDefaultAdapter();
    tm = Shadow.extract(app.getSystemService(Context.TELEPHONY_SERVICE));
    km = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
    lm = new LockManager(app);
    // These are static fields of ActiveGuard, written with a null target; the first letter picks
    // the reset value: permittedPackage null, briefExitSecondsLeft 0, keyguardHandled false.
    for (String f : "permittedPackage briefExitSecondsLeft keyguardHandled".split(" ")) {
      Field d = ActiveGuard.class.getDeclaredField(f);
      d.setAccessible(true);
      d.set(null, f.startsWith("p") ? null : f.startsWith("b") ? (Object) 0 : false);
    }
    // Static flags survive between tests in the same JVM, so each one is cleared here.
    ActiveGuard.lockShown = CallReceiver.callReceiverRegistered = MyLockPatternActivity.networkMode = Main.launching = false;
    PasswordActivity.activity = MyLockPatternActivity.instance = null;
    LockPatternActivity.a_3 = null;
    install("com.alpha", "Alpha");
    lm.protectPackage(app, "com.alpha", false);
    // WiFi off, mobile data the active network
    shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    wm.setWifiEnabled(false);
    // Turns the WiFi network off too, not only the WiFi radio.
    wifi(false);
  }

  /** The WiFi network the guard reads, switched on or off. */
  void wifi(boolean on) {
    // Both the detailed and the plain state follow on, and the isConnected argument matches them.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on,
        on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
  }

  @After
  public void endWatcher() throws Exception {
    // sc stays null when no test code started the service.
    if (sc == null) return;
    // The thread is read before destroy so the test can join it after the service is gone, with a
    // limit of 5 s.
    Thread t = worker();
    sc.destroy();
    t.join(5000);
    assertFalse(t.isAlive());
  }

  /**
   * Reads the service's private workerThread, which the tests join to prove the watcher has ended.
   */
  Thread worker() throws Exception {
    Field f = ActiveGuard.class.getDeclaredField("workerThread");
    f.setAccessible(true);
    return (Thread) f.get(sc.get());
  }

  ResolveInfo install(String pkg, String label) {
    PackageInfo pi = new PackageInfo();
    pi.packageName = pkg;
    pi.applicationInfo = new ApplicationInfo();
    pi.applicationInfo.packageName = pkg;
    pi.applicationInfo.nonLocalizedLabel = label;
    shadowOf(app.getPackageManager()).installPackage(pi);
    ResolveInfo ri = new ResolveInfo();
    ri.activityInfo = new ActivityInfo();
    ri.activityInfo.packageName = pkg;
    ri.activityInfo.name = pkg + ".Main";
    ri.activityInfo.applicationInfo = pi.applicationInfo;
    ri.nonLocalizedLabel = label;
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent().setPackage(pkg).addCategory(CATEGORY_LAUNCHER), ri);
    return ri;
  }

  /** pkgs[0] is shown (process state 2), listed after the others (foreground services, state 4). */
  void front(String... pkgs) throws Exception {
    List<RunningAppProcessInfo> list = new ArrayList<>();
    // Builds the list in reverse, so pkgs[0] is added last, with pid 100 plus its index.
    for (int i = pkgs.length - 1; i >= 0; i--) {
      RunningAppProcessInfo p = new RunningAppProcessInfo(pkgs[i], 100 + i, new String[] {pkgs[i]});
      p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
      // processState is set by reflection to mark which process is shown and which only run
      // foreground services.
      RunningAppProcessInfo.class.getDeclaredField("processState").setInt(p, i == 0 ? 2 : 4);
      list.add(p);
    }
    shadowOf(am).setProcesses(list);
  }

  /** The Intent LockManager.startGuardService sends. */
  Intent guardIntent() {
    // startGuardService queues its intent in the shadow application; popping it here gives that
    // exact intent.
    lm.startGuardService(app);
    return shadowOf(app).getNextStartedService();
  }

  /** Starts the guard; with run false its watcher only stops the service and ends. */
  ActiveGuard start(Intent i, boolean run) {
    i.putExtra("runService", run);
    // The service is created once per test; later starts reach the same instance, so extras such
    // as permissionToRunPackage apply to the guard already under test.
    if (sc == null) sc = Robolectric.buildService(ActiveGuard.class, i).create();
    return sc.withIntent(i).startCommand(0, 1).get();
  }

  Intent lock() {
    return shadowOf(app).getNextStartedActivity();
  }

  MyLockPatternActivity pattern() {
    // Built without lifecycle calls and stored in the static instance, where receivers look for
    // the open pattern screen to finish it.
    return MyLockPatternActivity.instance = Robolectric.buildActivity(MyLockPatternActivity.class).get();
  }

  void on(String... keys) {
    // Each key is committed one at a time through LockManager's static editor.
    for (String k : keys) LockManager.prefsEditor.putBoolean(k, true).commit();
  }

  Intent send(Intent i) {
    app.sendBroadcast(i);
    idleMainLooper();
    return lock();
  }

  /** Robolectric registers manifest receivers by action only: one with data goes to the receiver resolved. */
  Intent added(String pkg) throws Exception {
    Intent i = new Intent(ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    // Each matching receiver is created by its class name and called directly, so the intent keeps
    // its package URI.
    for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0))
      ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, i);
    return lock();
  }

  MessageDialog dialog(String pkg) throws Exception {
    // The started intent, a MessageDialog for the new package, is used to build and set up that
    // activity.
    return Robolectric.buildActivity(MessageDialog.class, added(pkg)).setup().get();
  }

  static <T> T await(Supplier<T> s) throws InterruptedException {
    T o = null;
    // Polls up to 200 times at 25 ms, about 5 s, idling the main looper each time, for results
    // that other threads produce.
    for (int i = 0; i < 200 && o == null; i++, Thread.sleep(25)) {
      idleMainLooper();
      o = s.get();
    }
    return o;
  }

  /**
   * With runService true, the worker thread itself must find com.alpha in front and start
   * PasswordActivity with the app's name, icon and keep-state extras.
   */
  @Test
  public void watcherLocksProtectedAppInFront() throws Exception {
    front("com.alpha");
    start(guardIntent(), true);
    Intent lock = await(this::lock);
    assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
    assertEquals("com.alpha", lock.getStringExtra("packageToActive"));
    assertEquals("Alpha", lock.getStringExtra("packageToActivateName"));
    assertNotNull(lock.getParcelableExtra("packageToActivateIcon"));
    assertTrue(lock.hasExtra("keepStateWiFi") && lock.hasExtra("keepStateMobile") && lock.hasExtra("keepStateBluetooth"));
  }

  @Test
  public void onlyForeignProtectedAppsAreLocked() throws Exception {
    // With "pattern" on, lock screens use MyLockPatternActivity instead of PasswordActivity.
    on("pattern");
    ActiveGuard g = start(guardIntent(), false);
    // com.alpha is listed but only as a foreground service behind the home screen, so nothing is
    // locked; this app's own package is never locked either.
    front("com.home", "com.alpha");
    g.checkForegroundApp();
    front(SELF);
    g.checkForegroundApp();
    assertNull(lock());
    front("com.alpha", "com.home");
    g.checkForegroundApp();
    assertEquals(MyLockPatternActivity.class.getName(), lock().getComponent().getClassName());
    // Sent to the same service, permissionToRunPackage lets com.alpha run without a lock.
    start(guardIntent().putExtra("permissionToRunPackage", "com.alpha"), false);
    g.checkForegroundApp();
    assertNull(lock());
  }

  /** The permitted app, then home for {@code away} checks, then the app again: was it locked? */
  boolean leaveAndReopen(ActiveGuard g, int away) throws Exception {
    front("com.alpha");
    g.checkForegroundApp();
    front("com.home");
    for (int i = 0; i < away; i++) g.checkForegroundApp();
    front("com.alpha");
    g.checkForegroundApp();
    return lock() != null;
  }

  ActiveGuard permitted(boolean allow, int limit) {
    // allowBriefExit is kept in the brief-exit preferences and timeLimit in the main preferences.
    lm.briefExitPrefsEditor.putBoolean("allowBriefExit", allow).commit();
    LockManager.prefsEditor.putInt("timeLimit", limit).commit();
    return start(guardIntent().putExtra("permissionToRunPackage", "com.alpha"), false);
  }

  /**
   * With timeLimit 2, two checks at home keep the permission, and a third makes the next return
   * lock.
   */
  @Test
  public void briefExitKeepsPermissionForTheWindow() throws Exception {
    ActiveGuard g = permitted(true, 2);
    assertFalse(leaveAndReopen(g, 2));
    assertTrue(leaveAndReopen(g, 3));
  }

  @Test
  public void briefExitWithoutLimitEndsAtKeyguardAndWithoutAllowAtOnce() throws Exception {
    ActiveGuard g = permitted(true, -1);
    assertFalse(leaveAndReopen(g, 50));
    km.setinRestrictedInputMode(true);
    g.checkForegroundApp();
    km.setinRestrictedInputMode(false);
    g.checkForegroundApp();
    assertNotNull(lock());
    // Without allowBriefExit, a single check away is enough to lock on return.
    assertTrue(leaveAndReopen(permitted(false, 15), 1));
  }

  @Test
  public void keyguardLocksNothingAndResetsKeepStatesOnce() throws Exception {
    on("isNetworkWifiProtected", "keepStateWiFi", "keepStateMobile", "keepStateBluetooth");
    ActiveGuard g = start(guardIntent(), false);
    wifi(true);
    wm.setWifiEnabled(true);
    km.setinRestrictedInputMode(true);
    front("com.alpha");
    g.checkForegroundApp();
    g.checkForegroundApp();
    assertNull(lock());
    idleMainLooper();
    // KEEP_STATE_CHANGED is matched by suffix, as the full action string is not fixed here.
    assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
        .filter(b -> b.getAction().endsWith("KEEP_STATE_CHANGED")).count());
    assertFalse(LockManager.isKeepStateWiFi() || LockManager.isKeepStateMobile() || LockManager.isKeepStateBluetooth());
    // WiFi is now recorded as on, so it is left on
    g.enforceNetworkProtection();
    assertTrue(wm.isWifiEnabled());
  }

  @Test
  public void noForegroundProcessStillResetsAtKeyguardAndEndsLockWait() throws Exception {
    ActiveGuard g = start(guardIntent(), false);
    // only this app's own process is listed, as a foreground service
    RunningAppProcessInfo own = new RunningAppProcessInfo(SELF, 1, new String[] {SELF});
    own.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
    shadowOf(am).setProcesses(Arrays.asList(own));
    km.setinRestrictedInputMode(true);
    g.checkForegroundApp();
    idleMainLooper();
    assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> b.getAction().endsWith("KEEP_STATE_CHANGED")));
    // Set by hand, so the wait must end on its own and clear the flag without opening a lock.
    ActiveGuard.lockShown = true;
    g.waitForLockDismissed();
    assertFalse(ActiveGuard.lockShown);
    assertNull(lock());
  }

  /**
   * The first call records the current WiFi-off and Bluetooth-on states with no lock. After both
   * are switched, the guard puts them back and queues two lock screens, the Bluetooth one first.
   */
  @Test
  public void switchedRadiosAreTurnedBackAndLocked() throws Exception {
    shadowOf(bt).setEnabled(true);
    on("isNetworkWifiProtected", "isBluetoothProtected");
    ActiveGuard g = start(guardIntent(), false);
    g.enforceNetworkProtection();
    assertTrue(!wm.isWifiEnabled() && bt.isEnabled());
    assertNull(lock());
    wifi(true);
    wm.setWifiEnabled(true);
    shadowOf(bt).setEnabled(false);
    g.enforceNetworkProtection();
    assertTrue(!wm.isWifiEnabled() && bt.isEnabled());
    // Popped in start order: Bluetooth first, then WiFi.
    Intent blue = lock(), wifi = lock();
    assertEquals("WiFi", wifi.getStringExtra("packageToActivateName"));
    assertEquals(1, wifi.getIntExtra("network", 0));
    assertEquals(1, wifi.getIntExtra("changeStateTo", 0));
    assertEquals(3, blue.getIntExtra("network", 0));
    assertEquals(2, blue.getIntExtra("changeStateTo", 0));
  }

  @Test
  public void keptSwitchStatesAreLeftAlone() throws Exception {
    shadowOf(bt).setEnabled(true);
    on("isNetworkWifiProtected", "isBluetoothProtected", "keepStateWiFi", "keepStateBluetooth");
    start(guardIntent(), false);
    wifi(true);
    wm.setWifiEnabled(true);
    shadowOf(bt).setEnabled(false);
    sc.get().enforceNetworkProtection();
    assertTrue(wm.isWifiEnabled() && !bt.isEnabled());
    assertNull(lock());
  }

  @Test
  public void stopIntentEndsWatcherScreenOnChecksAndDestroyBroadcasts() throws Exception {
    ActiveGuard g = start(guardIntent(), true);
    Thread t = worker();
    start(guardIntent(), false);
    t.join(5000);
    assertFalse(t.isAlive());
    assertTrue(shadowOf(g).isStoppedBySelf());
    front("com.alpha");
    assertEquals("com.alpha", send(new Intent(ACTION_SCREEN_ON)).getStringExtra("packageToActive"));
    sc.destroy();
    // Cleared so endWatcher skips a second destroy.
    sc = null;
    assertTrue(shadowOf(app).getBroadcastIntents().stream()
        .anyMatch(b -> (SELF + ".action.REAL_TIME_CALL").equals(b.getAction())));
  }

  @Test
  public void bootStartsGuardWhenOnAndStopsItWhenOff() throws Exception {
    send(new Intent(ACTION_BOOT_COMPLETED));
    assertNotNull(await(shadowOf(app)::getNextStartedService));
    LockManager.prefsEditor.putBoolean("runService", false).commit();
    RunningServiceInfo running = new RunningServiceInfo();
    running.service = new ComponentName(app, ActiveGuard.class);
    shadowOf(am).setServices(Arrays.asList(running));
    send(new Intent(ACTION_BOOT_COMPLETED));
    assertNotNull(await(shadowOf(app)::getNextStoppedService));
  }

  @Test
  public void ringingStartsGuardForTheCallAndIdleRelocksAndClosesLockScreen() throws Exception {
    send(new Intent(ACTION_PHONE_STATE_CHANGED));
    Object listener = tm.getListener();
    send(new Intent(ACTION_PHONE_STATE_CHANGED));
    assertSame(listener, tm.getListener());
    // listening reports the idle line at once, which restarts the guard
    assertFalse(shadowOf(app).getNextStartedService().hasExtra("incomingCall"));
    assertNull(shadowOf(app).getNextStartedService());
    // Ringing restarts the guard with incomingCall and the current protected list.
    tm.setCallState(CALL_STATE_RINGING, "555");
    Intent ring = await(shadowOf(app)::getNextStartedService);
    assertTrue(ring.getBooleanExtra("incomingCall", false));
    assertEquals(Arrays.asList("com.alpha"), ring.getStringArrayListExtra("protectedPackages"));
    front("com.alpha");
    // A guard started for the call leaves com.alpha unlocked.
    start(ring, false).checkForegroundApp();
    assertNull(lock());
    // Idle restarts the guard without incomingCall, and that guard locks com.alpha again.
    tm.setCallState(CALL_STATE_IDLE, null);
    start(shadowOf(app).getNextStartedService(), false).checkForegroundApp();
    assertNotNull(lock());
    // With a pattern screen open, going idle must finish it and restart the guard.
    MyLockPatternActivity open = pattern();
    tm.setCallState(CALL_STATE_IDLE, null);
    idleMainLooper();
    assertTrue(open.isFinishing());
    assertFalse(shadowOf(app).getNextStartedService().hasExtra("incomingCall"));
  }

  @Test
  public void homeKeyClosesLockWhileRingingRelocksAtHomeAndRestartsInNetworkMode() throws Exception {
    Intent homeKey = new Intent(ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
    MyLockPatternActivity open = pattern();
    tm.setCallState(CALL_STATE_RINGING, "555");
    send(homeKey);
    assertTrue(open.isFinishing());
    assertNotNull(shadowOf(app).getNextStartedService());
    tm.setCallState(CALL_STATE_IDLE, null);
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(ACTION_MAIN).addCategory(CATEGORY_HOME), install("com.home", "Home"));
    RunningTaskInfo top = new RunningTaskInfo();
    top.topActivity = new ComponentName("com.home", "com.home.Main");
    shadowOf(am).setTasks(Arrays.asList(top));
    open = pattern();
    // These statics are what the home-key path reads when the home screen is the top task.
    MyLockPatternActivity.appContext = app;
    MyLockPatternActivity.packageToActive = SELF;
    MyLockPatternActivity.lockManager = lm;
    send(homeKey);
    assertTrue(LockManager.lockEnabled && open.isFinishing());
    assertNotNull(shadowOf(app).getNextStartedService());
    top.topActivity = new ComponentName("com.alpha", "com.alpha.Main");
    MyLockPatternActivity.networkMode = true;
    send(homeKey);
    assertNotNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void newPackageAsksToLockAndOkProtectsIt() throws Exception {
    lm.briefExitPrefsEditor.putBoolean("newAppLock", true).commit();
    install("com.beta", "Beta");
    MessageDialog d = dialog("com.beta");
    AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to lock 'Beta' ?", shadowOf(ad).getMessage().toString());
    ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(await(shadowOf(app)::getNextStartedService).getStringArrayListExtra("protectedPackages").contains("com.beta"));
    assertTrue(d.isFinishing());
  }

  @Test
  public void cancelOwnPackageOrNewAppLockOffLockNothing() throws Exception {
    install("com.beta", "Beta");
    assertNull(added("com.beta"));
    lm.briefExitPrefsEditor.putBoolean("newAppLock", true).commit();
    assertTrue(dialog(SELF).isFinishing());
    MessageDialog d = dialog("com.beta");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idleMainLooper();
    assertTrue(d.isFinishing());
    assertEquals(Arrays.asList("com.alpha"), lm.getProtectedPackages());
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void appStartInstallsAndRunsTheDaemon() throws Exception {
    assertEquals("daemon_JELLY_BEAN_MR1", MyApplication.daemonName);
    File f = new File(app.getFilesDir(), MyApplication.daemonName);
    assertArrayEquals(app.getAssets().open(MyApplication.daemonName).readAllBytes(), Files.readAllBytes(f.toPath()));
    assertTrue(f.canExecute());
    assertFalse(Files.getPosixFilePermissions(f.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));
    // what DataFileInitThread runs
    assertEquals(0, MyApplication.runShellCommands(f.getPath()));
  }
}
