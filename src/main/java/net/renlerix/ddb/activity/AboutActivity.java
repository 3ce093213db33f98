/*
 * Shows the app name and version text. The version is the static field set in
 * BaseActivity.onCreate, so it is read after super.onCreate and is empty if the package lookup
 * failed.
 */
package net.renlerix.ddb.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.renlerix.ddb.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
    }
}
