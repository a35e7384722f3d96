package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class AppVersionActivity extends ToolbarActivity {

    /**
     * Both strings are built in onCreate and read later by the click listener that toggles the
     * version view between them.
     */
    public String versionText;
    public String buildText;

    /**
     * {@inheritDoc}
     *
     * @see AppCompatActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_version);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_version);
        setSupportActionBar(toolbar);

        final PackageManager pakageManager = getPackageManager();
        final String packageName = getPackageName();

        try {
            ApplicationInfo appInfo = pakageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(null != appInfo.metaData && !appInfo.metaData.isEmpty()) {
                // The value may be stored as an int or a string: getInt returns the default -1
                // when it is not an int, and the string form is then read instead. An int value of
                // 5 would display as "5".
                int id = appInfo.metaData.getInt("EPP_COPY_RIGHT", -1);
                String metaData;
                if(id < 0){
                    metaData = appInfo.metaData.getString("EPP_COPY_RIGHT");
                } else {
                    metaData = String.valueOf(id);
                }

                TextView nameView = (TextView) findViewById(R.id.activity_app_version_text);
                nameView.setText(getString(R.string.setting_version_copyright, metaData));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }

        versionText = getString(R.string.setting_version_version);
        try {
            final PackageInfo packageInfo = pakageManager.getPackageInfo(packageName, 0);
            // Because the right operand is a String, the char is concatenated rather than added
            // numerically, giving "<label> <versionName>".
            versionText += ' ' + packageInfo.versionName;
            // A versionCode of 42 gives "Build 42" followed by the build_rc suffix.
            buildText = "Build " + Integer.toString(packageInfo.versionCode) + getString(R.string.build_rc);
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
            // If the package lookup fails, the version view shows only the label and tapping swaps
            // to an empty build text.
            buildText = "";
        }

        TextView ver = (TextView) findViewById(R.id.activity_app_version_version);
        ver.setText(versionText);
        ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    TextView view = (TextView) v;
                    // Showing versionText means the next tap shows buildText; any other current
                    // text switches back to versionText.
                    if (view.getText().equals(versionText)) {
                        view.setText(buildText);
                    } else {
                        view.setText(versionText);
                    }
                }
            }
        });

        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_app_version_open_source_license);
        View.OnClickListener listenr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new intent starts from this activity's intent via copyIntentParams and is
                // then redirected to AboutActivity.
                Intent intent = copyIntentParams(getIntent());
                intent.setClass(AppVersionActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        };

        ImageUtil.bindListItem(layout,
                -1, R.drawable.nav_01, R.string.setting_licence, listenr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Version");
    }

}
