package com.alnolor.base.ads;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnolor.base.dao.BaseConfig;
import com.ralrefen.openlauncher.R;

import java.util.List;
import java.util.Random;

import app.ads.AdsManager;
import app.util.DimenUtils;

/**
 * The house popup: shows one of the maker's other apps (BaseConfig's more_apps) with a button to
 * its store page, or finishes at once when there is none. It is started for a result, so its
 * caller learns when it closes.
 */
public class PopupCustom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        List<BaseConfig.more_apps> apps = AdsManager.getInstance().getBaseConfig().getMore_apps();
        if (apps.isEmpty()) {
            finish();
            return;
        }
        BaseConfig.more_apps app = apps.get(new Random().nextInt(apps.size()));
        setContentView(R.layout.popup_custom);
        ((TextView) findViewById(R.id.popup_app_name)).setText(app.name);
        findViewById(R.id.popup_install).setOnClickListener(v -> {
            DimenUtils.openPlayStore(this, app.package_name);
            finish();
        });
        findViewById(R.id.popup_close).setOnClickListener(v -> finish());
    }
}
