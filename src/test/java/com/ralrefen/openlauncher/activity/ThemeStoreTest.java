/*
 * Exercises the theme store, theme detail, apply and gift screens under Robolectric against a
 * catalogue server that setUp starts before each test and publishes through the
 * openlauncher.catalogue system property. The store and detail load on background threads, so
 * openStore and openDetail build the activity and then use waitFor to pump the main looper until
 * the loading view is GONE. names reads the first category list's adapter to check what the store
 * shows. tearDown stops the server and clears the property so the next test starts from its own
 * server.
 */
package com.ralrefen.openlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.alnolor.base.dao.BaseConfig;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.theme.ThemeCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapter.ThemeCategoryAdapter;
import app.ads.AdsManager;
import app.core.AppPreferences;
import catalogue.ThemeCatalogueServer;
import y.GiftItemView;

/** The theme store against the stand-in catalogue server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /**
     * Package that the "Café Noir" detail links to on the market and that applying the theme
     * stores as the home package; TestApps.install with "theme.cafenoir" is expected to yield it.
     */
    private static final String CAFE_NOIR = "com.example.theme.cafenoir";

    private ThemeCatalogueServer server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // The server answers from this JSON file; start(0) is given no fixed port, and the URL is
        // read only after start so the property names the running server.
        server = new ThemeCatalogueServer(Path.of("stubs/catalogue/themes.json"));
        server.start(0);
        // Set before any activity is built, since the activities look the catalogue up through
        // this property.
        System.setProperty("openlauncher.catalogue", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("openlauncher.catalogue");
    }

    /** Runs the main looper until the condition holds: the store loads on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each sleeping 20 ms of real time for background threads and advancing
        // the paused main looper by 100 ms, so a condition gets roughly 10 s before the final
        // assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked again after the loop so a condition that never held fails the test instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> names(ThemeActivity store) {
        // findViewById returns the first view with this id in the pager's hierarchy, so with
        // several pages attached the list read is whichever comes first.
        RecyclerView list = store.binding.viewPager.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Reads the adapter's themes field rather than laid-out rows, so it sees the whole
        // filtered list whether or not rows are bound.
        for (ThemeCategory.ThemeItem theme : ((ThemeCategoryAdapter) list.getAdapter()).themes) names.add(theme.getName());
        return names;
    }

    private ThemeActivity openStore() throws InterruptedException {
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The loading view going GONE is the sign that both the success and the failure path have
        // finished, which the server-down test relies on.
        waitFor(() -> store.binding.loadingView.getVisibility() == View.GONE);
        return store;
    }

    @Test
    public void theStoreShowsTheServedCategoriesAsTabsAndTheirThemes() throws Exception {
        ThemeActivity store = openStore();
        assertEquals(2, store.binding.tabLayout.getTabCount());
        assertEquals("Minimal", store.binding.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Colourful", store.binding.tabLayout.getTabAt(1).getText().toString());
        assertEquals(List.of("Mono Line", "Paper White", "Café Noir"), names(store));
        assertEquals(View.GONE, store.binding.retryView.getVisibility());
    }

    @Test
    public void aSearchKeepsTheMatchingThemesAndAnEmptyOneRestoresThem() throws Exception {
        ThemeActivity store = openStore();
        // The search field is opened before text is typed into it.
        store.binding.searchButton.performClick();
        // accents and case do not matter
        store.binding.searchEdit.setText("CAFE");
        // Filtering may finish later than setText returns, so the test waits instead of asserting
        // at once.
        waitFor(() -> names(store).equals(List.of("Café Noir")));
        store.binding.searchEdit.setText("");
        waitFor(() -> names(store).size() == 3);
    }

    @Test
    public void withTheServerDownTheRetryViewShows() throws Exception {
        // Stopped before the store is built, so its first catalogue request fails.
        server.stop();
        ThemeActivity store = openStore();
        assertEquals(View.VISIBLE, store.binding.retryView.getVisibility());
        assertEquals(0, store.binding.tabLayout.getTabCount());
        // The failure also posts a toast with the load-failed string.
        assertEquals(store.getString(R.string.theme_store_load_failed), ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<ThemeDetailActivity> openDetail(int id) throws InterruptedException {
        // The theme id travels as the int extra "id"; 103 is the id whose detail these tests
        // expect to be Café Noir.
        ActivityController<ThemeDetailActivity> detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("id", id)).setup();
        // Returns the controller rather than the activity so callers can drive lifecycle steps
        // such as pause and resume.
        waitFor(() -> detail.get().binding.loadingView.getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void theDetailShowsItsThemeWithInstallUntilThePackageIsThereThenApply() throws Exception {
        ActivityController<ThemeDetailActivity> controller = openDetail(103);
        ThemeDetailActivity detail = controller.get();
        assertEquals("Café Noir", detail.binding.nameText.getText().toString());
        assertEquals(3, detail.binding.thumbRecycler.getAdapter().getItemCount());
        assertEquals(detail.getString(R.string.theme_detail_install), detail.binding.actionButton.getText().toString());
        detail.binding.actionButton.performClick();
        // With the package absent, the button opens a market: URI for the theme's package.
        assertEquals(Uri.parse("market://details?id=" + CAFE_NOIR), shadowOf(detail).getNextStartedActivity().getData());

        // The label is asserted only after the pause and resume below, the point where the detail
        // is expected to re-check installed packages.
        TestApps.install(detail, "theme.cafenoir", ApplicationInfo.CATEGORY_UNDEFINED);
        controller.pause().resume();
        assertEquals(detail.getString(R.string.theme_detail_apply), detail.binding.actionButton.getText().toString());
        detail.binding.actionButton.performClick();
        Intent apply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ApplyThemeActivity.class.getName(), apply.getComponent().getClassName());

        // Built from the very intent the detail started; the home package is checked only once
        // this activity finishes.
        ApplyThemeActivity applying = Robolectric.buildActivity(ApplyThemeActivity.class, apply).setup().get();
        waitFor(applying::isFinishing);
        assertEquals(CAFE_NOIR, AppPreferences.getInstance().getHomePackageName());
    }

    @Test
    public void resetGivesTheHomeBackToTheLaunchersOwnTheme() throws Exception {
        TestApps.install(RuntimeEnvironment.getApplication(), "theme.cafenoir", ApplicationInfo.CATEGORY_UNDEFINED);
        AppPreferences.getInstance().setHomePackageName(CAFE_NOIR);
        ThemeDetailActivity detail = openDetail(103).get();
        // With the theme installed and already the home package, the button offers Reset instead
        // of Apply.
        assertEquals(detail.getString(R.string.theme_detail_reset), detail.binding.actionButton.getText().toString());
        detail.binding.actionButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's click is handled through the main looper, so it is idled before waiting for
        // the reset to load.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> detail.binding.loadingView.getVisibility() == View.GONE);
        // After the reset the home package is the launcher's own package name.
        assertEquals(detail.getPackageName(), AppPreferences.getInstance().getHomePackageName());
    }

    @Test
    public void moreAppsListsTheConfiguredEntriesAndHidesAnEmptySection() {
        BaseConfig.more_apps entry = new BaseConfig.more_apps();
        entry.name = "Notes";
        entry.package_name = "com.example.notes";
        // The entry is added to the config before the gift screen is built, since the screen reads
        // the list during setup.
        AdsManager.getInstance().getBaseConfig().getMore_apps().add(entry);
        ThemeGiftActivity gift = Robolectric.buildActivity(ThemeGiftActivity.class).setup().get();
        LinearLayout apps = gift.findViewById(R.id.moreAppsList);
        assertEquals(1, apps.getChildCount());
        assertEquals("Notes", ((GiftItemView) apps.getChildAt(0)).binding.nameText.getText().toString());
        // No tools were configured, so that section is GONE.
        assertEquals(View.GONE, gift.findViewById(R.id.moreToolsLayout).getVisibility());
    }
}
