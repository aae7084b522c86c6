/*
 * Shows the accessibility settings layout through view binding and wires its back button to the
 * normal back action.
 */
package com.ralrefen.openlauncher.activity.tmp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.databinding.AccessibilitySettingsBinding;

public class AccessibilityServiceSettingsActivity extends AppCompatActivity
{

    private AccessibilitySettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The binding is inflated before setContentView because its root view becomes the content,
        // and backButton is read from that same binding.
        binding = AccessibilitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
