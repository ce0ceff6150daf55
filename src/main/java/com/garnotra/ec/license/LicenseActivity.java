/*
 * The open-source licences of the libraries the app ships, as plain text.
 */
package com.garnotra.ec.license;

import android.os.Bundle;
import android.view.View;

import app.R;
import app.ui.base.BaseActivity;

public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity);
        setupActionBar(findViewById(R.id.rlToplbarArea), getString(R.string.license_title), true, false, clickHandler);
    }

    @Override
    protected void onViewClicked(View v) {
        onBackPressed();
    }
}
