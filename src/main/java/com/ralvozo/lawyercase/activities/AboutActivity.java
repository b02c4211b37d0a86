/*
 * Shows an About screen whose version line is built from the installed package's versionName, with
 * an up arrow in the action bar that acts like Back.
 */
package com.ralvozo.lawyercase.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralvozo.lawyercase.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView tvVersion = (TextView) findViewById(R.id.about_version);
        try {
            // Looks up this app's own package, so for example versionName 1.2 shows as "Version
            // 1.2"; if the lookup fails, the text keeps its layout value.
            tvVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as a
            // Back press.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return false;
        }

        return true;
    }
}
