/*
 * Fills the about screen's two labels: the name from the app_name string, and the version read
 * from this package's own PackageInfo and formatted into lbl_version.
 */
package com.telsalio.yoldas;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tvAboutAppName)).setText(getString(R.string.app_name));

        // If the package lookup fails, the exception is logged and the version label keeps its
        // layout text; the screen still opens.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.lbl_version, packageInfo.versionName));
        } catch (Exception ex) {
            Log.e("yoldas", "version not found", ex);
        }
    }
}
