package com.ralrefen.openlauncher.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.R;

/**
 * The launcher's home screen (HOME). The settings and the other screens reach the one that is
 * showing through {@link #instance}.
 */
public class Home extends AppCompatActivity {

    public static Home instance;

    /** The screen orientation, as Configuration names it (2 is landscape). */
    public int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        orientation = getResources().getConfiguration().orientation;
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
