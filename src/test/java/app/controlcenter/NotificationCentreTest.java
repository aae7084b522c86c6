/*
 * Robolectric tests that drive the notification listener and the overlay service together, as the
 * system would. Helpers build status-bar notifications, mark them active on the listener's shadow
 * and fire its posted and removed callbacks. They then pump the main looper so that work loaded
 * off the UI thread lands. The notification centre and lock screen are read back row by row
 * through their RecyclerView. The lock screen's unlock paths (swipe, PIN, pattern, fingerprint)
 * are driven by touch events, pad clicks and the fingerprint shadow. Other tests check the filter
 * flags, per-package badge counts, grouping of old notifications and the centre's status row.
 */
package app.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.model.SbnExtNew;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.widget.KeyBoardPIN;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.NotificationAdapter;
import app.core.AppPreferences;
import app.core.NetworkChecker;

@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {

    private Application app;
    private ServiceController<NotificationServiceCustom> listenerController;
    private NotificationServiceCustom listener;
    private ServiceController<OverlayService> overlayController;
    private OverlayService overlay;

    @Before
    public void setUp() {
        // Reset before anything else so that every test starts from the same shared state.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // The sbn() helper posts under com.example.<lower-case key>, and the centre test expects
        // the group title "Mail" from these installs.
        for (String name : new String[]{"Mail", "Maps"}) TestApps.install(app, name, ApplicationInfo.CATEGORY_UNDEFINED);
        // the user allowed the overlays and the notification access; the system then connects the listener
        ShadowSettings.setCanDrawOverlays(true);
        // The value is package/class-name, the flattened component form the system keeps for
        // granted listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationServiceCustom.class.getName());
        // Robolectric does not bind a listener, so it is created and connected by hand, and this
        // happens before the overlay service exists.
        listenerController = Robolectric.buildService(NotificationServiceCustom.class).create();
        listener = listenerController.get();
        listener.onListenerConnected();
        overlayController = Robolectric.buildService(OverlayService.class).create();
        overlay = overlayController.get();
    }

    @After
    public void tearDown() {
        // Disconnected before both services are destroyed, the reverse of setUp's order.
        listener.onListenerDisconnected();
        listenerController.destroy();
        overlayController.destroy();
    }

    /** A notification of com.example.<app>, posted the given minutes ago. */
    private StatusBarNotification sbn(String app, int id, String title, int minutesAgo, int flags) {
        // The same string serves as package and op package, so each app key gives one package for
        // the badge map and the panels.
        String pkg = "com.example." + app;
        Notification notification = new Notification.Builder(this.app, "messages")
                .setContentTitle(title).setContentText("text of " + title).build();
        // OR'ed into the built notification, so callers can mark it ongoing, no-clear or group
        // summary; 0 leaves it plain.
        notification.flags |= flags;
        // Uid 1000, pid 0, no tag and no override group key. The post time is now minus minutes ×
        // 60,000 ms, so 20 minutes is 1,200,000 ms back; the long literal keeps the product in
        // long arithmetic.
        return new StatusBarNotification(pkg, pkg, id, null, 1000, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis() - minutesAgo * 60_000L);
    }

    /** What the system does on a posting: the notification becomes active, then the listener is told. */
    private StatusBarNotification post(String app, int id, String title, int minutesAgo) throws InterruptedException {
        StatusBarNotification sbn = sbn(app, id, title, minutesAgo, 0);
        // Made active before the callback, so anything the listener reads from its active list
        // already includes it.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        settle();
        return sbn;
    }

    /** The system's answer to a cancel: the listener is told the notification went. */
    private void removed(StatusBarNotification sbn) throws InterruptedException {
        // Only the callback is delivered; the tests make the notification leave the active list
        // beforehand, through a dismiss or cancelNotification.
        listener.onNotificationRemoved(sbn);
        settle();
    }

    private List<String> activeTitles() {
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            // Throws if a notification has no title; every one built by sbn() has one.
            titles.add(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        return titles;
    }

    /** The listener and the panels load off the UI thread and post back to it: waits for both. */
    private static void settle() throws InterruptedException {
        // A fixed 20 rounds of idle plus a 15 ms real sleep, about 300 ms, give background threads
        // time to post back. The last idle runs what arrived during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the panel out on a tall screen and reads each row under the header: its kind and its title. */
    private static List<String> rows(View panel, RecyclerView list) {
        // An exact 1080×5000 layout is tall enough for every row to be bound, so
        // findViewHolderForAdapterPosition does not return null for the rows read below.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header at position 0.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The adapter's view type is used as an ITEM_TYPE ordinal, so the two must stay in the
            // same order.
            SbnExtNew.ITEM_TYPE type = SbnExtNew.ITEM_TYPE.values()[list.getAdapter().getItemViewType(i)];
            // Group titles show the app name in appName, and every other row uses title, giving
            // entries such as "TITLE_GROUP Mail" or "GROUP Lunch?".
            TextView title = row.findViewById(type == SbnExtNew.ITEM_TYPE.TITLE_GROUP ? R.id.appName : R.id.title);
            rows.add(type + " " + title.getText());
        }
        return rows;
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theCentreGroupsAnAppsOldNotificationsExpandsDismissesAndClearsThem() throws Exception {
        // Both are 20 and 30 minutes old, so both fall under the old header and collapse into one
        // group headed by the newer one, Lunch?.
        StatusBarNotification lunch = post("mail", 1, "Lunch?", 20);
        StatusBarNotification report = post("mail", 2, "Report", 30);
        // a pull-down opens the centre as the touch panel does
        overlay.drawNC(() -> overlay.notificationCenter.setPanelVisible(true));
        settle();
        NotificationView centre = overlay.notificationCenter;
        RecyclerView list = centre.findViewById(R.id.rcView);
        assertEquals(List.of("TITLE_OLD Earlier", "GROUP Lunch?"), rows(centre, list));

        // Clicking the collapsed group's content expands it into a titled group and one row for
        // each notification.
        row(list, 2, R.id.content).performClick();
        assertEquals(List.of("TITLE_OLD Earlier", "TITLE_GROUP Mail", "NOTIFICATION Lunch?", "NOTIFICATION Report"),
                rows(centre, list));
        // collapsed by the title's button, then expanded again
        row(list, 2, R.id.lessButton).performClick();
        assertEquals(List.of("TITLE_OLD Earlier", "GROUP Lunch?"), rows(centre, list));
        row(list, 2, R.id.content).performClick();
        assertEquals(4, rows(centre, list).size());

        // Row 3 is Lunch?. Dismissing it cancels it on the listener, which leaves only Report
        // active before the removal callback arrives.
        row(list, 3, R.id.dismiss).performClick();
        assertEquals(List.of("TITLE_OLD Earlier", "TITLE_GROUP Mail", "NOTIFICATION Report"), rows(centre, list));
        assertEquals(List.of("Report"), activeTitles());
        // With one notification left, the group gives way to a plain notification row.
        removed(lunch);
        assertEquals(List.of("TITLE_OLD Earlier", "NOTIFICATION Report"), rows(centre, list));

        // Row 1 is the old section's header; its delete button clears every row and every active
        // notification.
        row(list, 1, R.id.deleteButton).performClick();
        assertEquals(List.of(), rows(centre, list));
        assertEquals(List.of(), activeTitles());
        removed(report);
        // The empty text is asserted only after the last removal has reached the listener.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvEmpty).getVisibility());
    }

    /** The screen goes off with the lock screen turned on: the overlay shows it. */
    private LockScreenView lockScreen() throws InterruptedException {
        // The lock must be enabled before the screen-off broadcast, which is what makes the
        // overlay show the lock screen.
        AppPreferences.getInstance().setLockEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertTrue(com.ralrefen.openlauncher.Application.getInstance().lockScreenShowing);
        return overlay.lockScreen;
    }

    private static void swipeUp(LockScreenView lockScreen) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // The drag starts at y 4500, moves to 2500 and lifts at 500, 4000 px upward in 100 ms.
        lockScreen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 4500, 0));
        lockScreen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 540, 2500, 0));
        lockScreen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 540, 500, 0));
        settle();
    }

    /** With this password and lock type stored, the lock screen shows and is swiped up. */
    private LockScreenView swipedUp(String password, int type) throws InterruptedException {
        // Stored before lockScreen() builds the view. The tests pair type 0 with a PIN and type 1
        // with a pattern.
        AppPreferences.getInstance().setLockPassword(password);
        AppPreferences.getInstance().setLockType(type);
        LockScreenView lockScreen = lockScreen();
        swipeUp(lockScreen);
        return lockScreen;
    }

    /** The lock screen is gone and the launcher no longer counts it as showing. */
    private void assertUnlocked(LockScreenView lockScreen) {
        // Unlocking must both drop the overlay's reference and hide and detach the view, and also
        // clear the application's showing flag.
        assertNull(overlay.lockScreen);
        assertEquals(View.GONE, lockScreen.getVisibility());
        assertFalse(lockScreen.isAttachedToWindow());
        assertFalse(com.ralrefen.openlauncher.Application.getInstance().lockScreenShowing);
    }

    private void assertLocked(LockScreenView lockScreen, TextView message, int error) {
        // The same instance stays up, and the message shows the given string resource.
        assertSame(lockScreen, overlay.lockScreen);
        assertTrue(com.ralrefen.openlauncher.Application.getInstance().lockScreenShowing);
        assertEquals(app.getString(error), message.getText().toString());
    }

    private static void type(KeyBoardPIN pad, String pin) throws InterruptedException {
        // Each digit key is found by its tag, the digit as a one-character string.
        for (char digit : pin.toCharArray()) pad.findViewWithTag(String.valueOf(digit)).performClick();
        settle();
    }

    /** One finger through the grid's dots (ids 0 to 8, row by row), drawn over the lock screen. */
    private static void draw(LockScreenView lockScreen, View grid, int... dots) throws InterruptedException {
        // The window offset of the grid is added because the events go to the lock screen, not to
        // the grid.
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot is a down, the last an up and any between are moves, 50 ms apart. A
            // single dot sends only a down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The centre of dot d is at column d % 3 and row d / 3, plus half a cell. Dot 4 lands
            // at 1.5/3 of the width and height (the grid's middle), and dot 6 at column 0, row 2.
            lockScreen.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50L, action,
                    at[0] + (dots[i] % 3 + 0.5f) * grid.getWidth() / 3, at[1] + (dots[i] / 3 + 0.5f) * grid.getHeight() / 3, 0));
        }
        settle();
    }

    @Test
    public void theLockScreenListsANotificationAndASwipeUpUnlocks() throws Exception {
        LockScreenView lockScreen = lockScreen();
        // Posted after the lock screen is up, so the lock screen's list must pick up a new
        // posting.
        post("maps", 1, "Turn left", 0);
        // Child 0 of the lock screen is its notification list; rows() skips its position-0 item.
        RecyclerView list = (RecyclerView) lockScreen.getChildAt(0);
        assertEquals(List.of("NOTIFICATION Turn left"), rows(lockScreen, list));

        swipeUp(lockScreen);
        assertUnlocked(lockScreen);
    }

    @Test
    public void withAPinStoredASwipeShowsThePadAndOnlyThatPinUnlocks() throws Exception {
        LockScreenView lockScreen = swipedUp("1234", 0);
        // The pad is the first child of the lock screen's second child; its own first child
        // carries the error text.
        KeyBoardPIN pad = (KeyBoardPIN) ((ViewGroup) lockScreen.getChildAt(1)).getChildAt(0);
        assertTrue(pad.isShown());

        // Same digits in another order: the lock holds and shows the wrong-PIN message.
        type(pad, "1243");
        assertLocked(lockScreen, (TextView) pad.getChildAt(0), R.string.lock_screen_wrong_pin);
        type(pad, "1234");
        assertUnlocked(lockScreen);
    }

    @Test
    public void withAPatternStoredASwipeShowsTheGridAndOnlyThatPatternUnlocks() throws Exception {
        // The stored password names dot ids in order, so 6, 3, 0, 4 is the stored pattern, and 6,
        // 3, 0, 1 differs only in its last dot.
        LockScreenView lockScreen = swipedUp("6304", 1);
        ViewGroup entry = (ViewGroup) lockScreen.getChildAt(1);
        View grid = entry.getChildAt(2);
        assertTrue(grid.isShown());
        // With a pattern stored, the entry shows the grid (child 2) and not the PIN pad (child 0).
        assertFalse(entry.getChildAt(0).isShown());

        draw(lockScreen, grid, 6, 3, 0, 1);
        assertLocked(lockScreen, (TextView) entry.getChildAt(1), R.string.lock_screen_wrong_pattern);
        draw(lockScreen, grid, 6, 3, 0, 4);
        assertUnlocked(lockScreen);
    }

    @Test
    public void aRecognisedFingerprintUnlocksAPinLock() throws Exception {
        // The sensor reports hardware and one enrolled print; without these the success below
        // would have no authentication to complete.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AppPreferences.getInstance().setLockPassword("1234");
        LockScreenView lockScreen = lockScreen();

        // Completes the authentication the lock screen started when it showed, with no swipe
        // needed.
        sensor.authenticationSucceeds();
        settle();
        assertUnlocked(lockScreen);
    }

    @Test
    public void thePanelsShowOnlyReadableNotificationsOfOtherApps() {
        // Flag 0 is the shown case. Code 1 is for the launcher's own package, 2 for ongoing or
        // no-clear, 3 for a group summary and 4 for a notification with no title or text.
        assertEquals(0, NetworkChecker.getNotificationFlag(app, sbn("mail", 1, "Hi", 0, 0)));
        StatusBarNotification own = new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1, null, 1000,
                0, sbn("mail", 1, "Hi", 0, 0).getNotification(), Process.myUserHandle(), null, 0);
        assertEquals(1, NetworkChecker.getNotificationFlag(app, own));
        assertEquals(2, NetworkChecker.getNotificationFlag(app, sbn("maps", 2, "Navigating", 0, Notification.FLAG_ONGOING_EVENT)));
        assertEquals(2, NetworkChecker.getNotificationFlag(app, sbn("maps", 3, "Sharing", 0, Notification.FLAG_NO_CLEAR)));
        assertEquals(3, NetworkChecker.getNotificationFlag(app, sbn("mail", 4, "3 new", 0, Notification.FLAG_GROUP_SUMMARY)));
        // An empty Notification carries no title or text, which yields 4.
        assertEquals(4, NetworkChecker.getNotificationFlag(app, new StatusBarNotification("com.example.mail",
                "com.example.mail", 5, null, 1000, 0, new Notification(), Process.myUserHandle(), null, 0)));
    }

    @Test
    public void anIconsBadgeCountsItsAppsShownNotifications() throws Exception {
        StatusBarNotification hi = post("mail", 1, "Hi", 0);
        post("mail", 2, "Hello", 0);
        post("maps", 3, "Turn left", 0);
        // Posted by hand because post() takes no flags; as an ongoing notification it must not
        // count toward maps' badge.
        StatusBarNotification ongoing = sbn("maps", 4, "Navigating", 0, Notification.FLAG_ONGOING_EVENT);
        shadowOf(listener).addActiveNotification(ongoing);
        listener.onNotificationPosted(ongoing);
        settle();
        assertEquals(Integer.valueOf(2), listener.getHashMapNotification().get("com.example.mail"));
        assertEquals(Integer.valueOf(1), listener.getHashMapNotification().get("com.example.maps"));

        // Cancelled first and then the removal is reported, as the system would; mail's count
        // falls from 2 to 1.
        listener.cancelNotification(hi.getKey());
        removed(hi);
        assertEquals(Integer.valueOf(1), listener.getHashMapNotification().get("com.example.mail"));
    }

    @Test
    public void recentNotificationsStandAloneAndOldOnesGroupByAppUnderTheirTitle() {
        // Mixed ages: mail at 0, 1, 20 and 60 minutes plus a summary, and maps at 40 minutes.
        StatusBarNotification[] sbns = {
                sbn("maps", 1, "Old maps", 40, 0),
                sbn("mail", 2, "New mail", 1, 0),
                sbn("mail", 3, "Old mail", 20, 0),
                sbn("mail", 4, "Newer mail", 0, 0),
                sbn("mail", 5, "Oldest mail", 60, 0),
                sbn("mail", 6, "Summary", 0, Notification.FLAG_GROUP_SUMMARY),
        };
        List<String> entries = new ArrayList<>();
        for (SbnExtNew entry : NotificationAdapter.groupAndSplitOld(sbns)) {
            entries.add(entry.getType() + " " + entry.getTitle() + " " + entry.getList().size());
        }
        // Recent notifications stand alone, newest first. The old header has no title and no
        // items, and the old mails group under the newest, Old mail, with 2 items. The lone old
        // maps stays a single notification, and the group summary is dropped.
        assertEquals(Arrays.asList("NOTIFICATION Newer mail 1", "NOTIFICATION New mail 1", "TITLE_OLD  0",
                "GROUP Old mail 2", "NOTIFICATION Old maps 1"), entries);
    }

    @Test
    public void aLightNotificationRowHasALightCardUnderItsDarkText() throws Exception {
        post("mail", 1, "Hi", 0);
        overlay.drawNC(() -> overlay.notificationCenter.setPanelVisible(true));
        settle();
        NotificationView centre = overlay.notificationCenter;
        RecyclerView list = centre.findViewById(R.id.rcView);
        assertEquals(List.of("NOTIFICATION Hi"), rows(centre, list));
        // The card colour is read from the row background's GradientDrawable.
        int card = ((GradientDrawable) row(list, 1, R.id.background).getBackground()).getColor().getDefaultColor();
        int text = ((TextView) row(list, 1, R.id.title)).getCurrentTextColor();
        // Luminance runs from 0 to 1: a card above 0.8 under text below 0.2 keeps the two
        // readable.
        assertTrue(Color.luminance(card) > 0.8f);
        assertTrue(Color.luminance(text) < 0.2f);
    }

    @Test
    public void theOpenCentresStatusRowFollowsTheBatteryAndTheNotifications() throws Exception {
        overlay.drawNC(() -> overlay.notificationCenter.setPanelVisible(true));
        settle();
        View centre = overlay.notificationCenter;
        // No notification yet, so the centre's notification icon is hidden.
        assertEquals(View.GONE, centre.findViewById(R.id.ivNotification).getVisibility());
        // A level of 42 on a scale of 100 while charging should read "42%" and show the charging
        // icon.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(battery);
        settle();
        assertEquals("42%", ((TextView) centre.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tvLevel).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ivCharging).getVisibility());

        // with the battery percentage off, the level shows as an icon instead
        AppPreferences.getInstance().setBatteryPercentShown(false);
        // The same intent is changed in place to discharging and sent again after the preference
        // is turned off.
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        settle();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ivLevel).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.tvLevel).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.ivCharging).getVisibility());

        // Posting once while the centre is open is enough to show the notification icon.
        post("mail", 1, "Hi", 0);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ivNotification).getVisibility());
    }
}
