/*
 * Robolectric tests of the ad flow, run against a Home activity. They cover an interstitial's show
 * and callback, app-open ads as the app returns to the front, the flow switched off by config, the
 * house popup's timing and its suppression after a purchase, and a banner load. Each test starts
 * from static ad state cleared by reflection in setUp. Each test also idles the main looper
 * wherever posted work, such as init or a load, must finish before the next assertion.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alnolor.base.ads.PopupCustom;
import com.alnolor.base.adsnew.BannerAdsLayout;
import com.alnolor.base.dao.BaseConfig;
import com.google.android.gms.ads.AdView;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.activity.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import app.popup.PopupAdManager;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

    /**
     * Lets a test drive Home through pause, stop, restart and resume, which is how the app coming
     * back to the front is simulated.
     */
    private ActivityController<Home> home;
    private Activity activity;
    /**
     * Counts callback runs; JUnit makes a new instance for each test, so the count starts at zero
     * each time.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        // the ad classes keep their state in statics, which outlive a test's application
        set(BaseConfig.class, null, "configAds", null);
        set(AdsHelper.class, null, "lastFullScreenTime", 0L);
        Singletons.reset();
        AdmobAds.clearInterstitial();
        AdmobAds.clearAppOpen();
        set(AdmobAds.class, null, "appOpenLoading", false);
        MaxInterstitials.clearState();
        // setup() takes Home through create, start and resume only after the statics are cleared,
        // so the activity starts against the cleared state.
        home = Robolectric.buildActivity(Home.class).setup();
        activity = home.get();
    }

    @After
    public void tearDown() throws Exception {
        // the test classes after this one run with the ad flow off and no app-open ad held
        set(BaseConfig.class, null, "configAds", null);
        AdmobAds.clearAppOpen();
    }

    /**
     * Writes a declared field, private ones included. The target is null for a static field, and a
     * wrong name fails the test with NoSuchFieldException.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** What the remote config would say: the new ad flow (interstitials and banners) on or off. */
    private static void newAdFlow(boolean on) throws Exception {
        set(BaseConfig.ConfigAds.class, BaseConfig.GetConfigAds(), "ads_new_enable", on ? 1 : 0);
    }

    @Test
    public void anInterstitialIsShownAndTheCallbackFollowsItsClose() throws Exception {
        newAdFlow(true);
        AdsHelper.init();
        // Runs the work that init posted to the main thread before any ad is loaded.
        shadowOf(Looper.getMainLooper()).idle();
        AdsHelper.loadAds(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A precondition: the rest of this test relies on an interstitial being held.
        assertTrue(AdmobAds.isInterstitialLoaded());

        AdsHelper.showAd(activity, () -> finished++);
        // There is no idling in between, so the callback has already run by the time showAd
        // returns.
        assertEquals(1, finished);
        assertFalse(AdsManager.getInstance().fullScreenShowing);
        // the closed ad is used up, and a second one within the interval is not shown
        assertFalse(AdmobAds.isInterstitialLoaded());
        assertFalse(AdsHelper.checkCondition(activity));
        // With no ad shown the callback still runs, which takes the count to 2.
        AdsHelper.showAd(activity, () -> finished++);
        assertEquals(2, finished);
    }

    @Test
    public void anAppOpenAdIsShownOnceAsTheAppComesToTheFrontAndHomeGoesOn() throws Exception {
        newAdFlow(true);
        AdsHelper.init();
        shadowOf(Looper.getMainLooper()).idle();
        // back to the front with none held: nothing is shown and nothing waits, one loads
        home.pause().stop().restart().resume();
        // Idling lets the load started by the return to the front complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdmobAds.isAppOpenLoaded());

        // The second return shows the held ad and uses it up. The assertions run right after
        // resume, without idling, and find Home resumed with no full-screen ad still showing.
        home.pause().stop().restart().resume();
        assertFalse(AdmobAds.isAppOpenLoaded());
        assertFalse(AdsHelper.checkCondition(activity));
        assertFalse(AdsManager.getInstance().fullScreenShowing);
        assertFalse(((Home) activity).isPaused);
        // within the interval the next one loads but is not shown
        home.pause().stop().restart().resume();
        // The third return plus idling loads a new ad; the fourth return, still within the
        // interval, leaves that ad held instead of showing it.
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().stop().restart().resume();
        assertTrue(AdmobAds.isAppOpenLoaded());
    }

    @Test
    public void withTheNewAdFlowOffTheCallbackComesAtOnce() throws Exception {
        newAdFlow(false);
        AdsHelper.init();
        shadowOf(Looper.getMainLooper()).idle();
        AdsHelper.loadAds(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With the flow off, loading leaves no interstitial, yet showAd still calls back exactly
        // once.
        assertFalse(AdmobAds.isInterstitialLoaded());
        AdsHelper.showAd(activity, () -> finished++);
        assertEquals(1, finished);
    }

    @Test
    public void theHousePopupWaitsForItsTimeAndNeverShowsToABuyer() throws Exception {
        // Adds one promoted app to the shared config, so the popup has something to show.
        BaseConfig config = AdsManager.getInstance().getBaseConfig();
        BaseConfig.more_apps app = new BaseConfig.more_apps();
        app.package_name = "com.example.other";
        app.name = "Other";
        config.getMore_apps().add(app);
        set(BaseConfig.Thumnail_config.class, config.getThumnail_config(), "random_show_popup_hdv", 100);
        PopupAdManager popups = PopupAdManager.getInstance();
        ShadowActivity shadow = shadowOf(activity);

        // not before time_start_show_popup_themes_launcher (60 s) since the app started
        assertFalse(popups.tryShowThemesPopup(activity, 3));
        assertNull(shadow.getNextStartedActivity());

        // Moving the launch time back 61 seconds puts the app past the 60-second start.
        AdsManager.getInstance().launchTime -= 61_000L;
        assertTrue(popups.tryShowThemesPopup(activity, 3));
        // The popup is started for a result, so it is read with getNextStartedActivityForResult,
        // and both its class and its request code are checked.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PopupCustom.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1221, started.requestCode);
        // Cleared so the later getNextStartedActivity check sees only activities started after
        // this point.
        shadow.clearNextStartedActivities();
        // and not again within the offset after the last one
        assertFalse(popups.tryShowThemesPopup(activity, 3));

        Context context = RuntimeEnvironment.getApplication();
        // Writes to the default preferences file. The last popup time is reset to 0 so the offset
        // can no longer block the popup, leaving the purchase flag alone to stop it. commit writes
        // synchronously, before the call below runs.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.pref_purchased), true)
                .putLong(context.getString(R.string.pref_last_popup_time), 0L).commit();
        assertFalse(popups.tryShowThemesPopup(activity, 3));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aBannerLoadsIntoItsLayout() throws Exception {
        newAdFlow(true);
        AdsHelper.init();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout root = new FrameLayout(activity);
        BannerAdsLayout banner = new BannerAdsLayout(activity, null);
        banner.setId(R.id.banner_ads);
        // With auto-load off, only the explicit loadAd below loads the banner. Because it starts
        // GONE, the later VISIBLE check shows that loading revealed it.
        banner.setAutoLoad(false);
        banner.setVisibility(View.GONE);
        root.addView(banner);
        activity.setContentView(root);

        banner.loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A loaded banner holds exactly one child, an AdView tagged adViewBanner.
        assertEquals(1, banner.getChildCount());
        assertNotNull(banner.findViewWithTag("adViewBanner"));
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
