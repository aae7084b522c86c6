/*
 * Lists the installed app widgets grouped by their provider's package and labelled with the app's
 * name. Tapping a group fills a preview pager with that group's widgets and shows the pager and
 * the add button. The add button returns the ComponentName of the previewed widget as an extra.
 * Header actions either close the picker and open another Home surface, or preview every widget at
 * once.
 */
package com.ralrefen.openlauncher.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralrefen.openlauncher.databinding.WidgetPickerBinding;
import com.ralrefen.openlauncher.model.WidgetChooseItem;

import java.util.LinkedHashMap;
import java.util.Map;

import app.adapter.WidgetChooseAdapter;
import app.adapter.WidgetChooseListener;
import app.adapter.WidgetPagerAdapter;

/**
 * The widget picker: the installed widgets grouped by app; a group shows its widgets' previews,
 * and "Add widget" hands the one shown back to Home (the provider's component as the result).
 */
public class WidgetPickerActivity extends AppCompatActivity implements WidgetChooseListener {

    /**
     * The result's key; its value is the chosen provider's ComponentName.
     */
    public static final String EXTRA_PROVIDER = "provider";

    private WidgetPickerBinding binding;
    private WidgetPagerAdapter pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WidgetPickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        WidgetChooseAdapter groups = new WidgetChooseAdapter(this);
        PackageManager pm = getPackageManager();
        // A LinkedHashMap keeps the groups in the order their apps first appear among the
        // installed providers.
        Map<String, WidgetChooseItem> byApp = new LinkedHashMap<>();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(this).getInstalledProviders()) {
            String pkg = info.provider.getPackageName();
            WidgetChooseItem group = byApp.get(pkg);
            // The first widget of a package creates its group; later ones from the same package
            // join it.
            if (group == null) {
                group = new WidgetChooseItem(appLabel(pm, pkg));
                byApp.put(pkg, group);
            }
            group.getList().add(info);
        }
        groups.getWidgets().addAll(byApp.values());
        groups.setListener(this);
        binding.widgetList.setLayoutManager(new LinearLayoutManager(this));
        binding.widgetList.setAdapter(groups);

        pages = new WidgetPagerAdapter(getSupportFragmentManager());
        binding.widgetPages.setAdapter(pages);
        binding.widgetAdd.setOnClickListener(v -> {
            // The widget added is the one on the pager's current page. The button only becomes
            // visible once a group has filled the pager.
            AppWidgetProviderInfo chosen = pages.getWidgets().get(binding.widgetPages.getCurrentItem());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROVIDER, chosen.provider));
            finish();
        });
    }

    /**
     * Falls back to the raw package name when the package can't be found.
     */
    private static String appLabel(PackageManager pm, String pkg) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    /** Shows the previews of a group's widgets, ready to be added. */
    @Override
    public void onWidgetSelected(WidgetChooseItem item) {
        pages.getWidgets().clear();
        pages.getWidgets().addAll(item.getList());
        pages.notifyDataSetChanged();
        // Every newly chosen group starts at its first preview, without a scroll animation.
        binding.widgetPages.setCurrentItem(0, false);
        binding.widgetPages.setVisibility(View.VISIBLE);
        binding.widgetAdd.setVisibility(View.VISIBLE);
    }

    /** The header's "apps": the app library instead. */
    @Override
    public void onAppsRequested() {
        // The picker closes first, then asks Home, if it exists, to show the other surface.
        finish();
        if (Home.instance != null) Home.instance.showAppLibrary(true);
    }

    /** The header's "shortcuts": the search panel instead. */
    @Override
    public void onShortcutsRequested() {
        finish();
        if (Home.instance != null) Home.instance.binding.panel.open();
    }

    /** The header's "more": the previews of every widget. */
    @Override
    public void onMoreRequested() {
        // The "more" view is an unlabelled group holding all installed providers, shown through
        // the same path as a real group.
        WidgetChooseItem all = new WidgetChooseItem("");
        all.getList().addAll(AppWidgetManager.getInstance(this).getInstalledProviders());
        onWidgetSelected(all);
    }
}
