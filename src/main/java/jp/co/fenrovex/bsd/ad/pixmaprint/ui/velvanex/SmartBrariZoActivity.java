/*
 * Portrait-only toolbar screen that can't be left with back or finish(). The first onResume sets
 * exitRequested, and the next onResume, after returning from another screen, ends the activity
 * through forceFinish. forceFinish calls the base finish directly, bypassing the override that
 * throws.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public final class SmartBrariZoActivity extends ToolbarActivity {
    // 2回目の onResume で終了させるためのフラグ
    public boolean exitRequested = false;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_getting_start);
        // Locks the screen to portrait; the lint suppression on this method covers this call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.PMCA_app_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        // 戻るボタンは無効
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is still false on the first resume, so only a later resume finishes.
        if (exitRequested) {
            forceFinish();
        } else {
            exitRequested = true;
        }
    }

    public void forceFinish() {
        // The flag is cleared before super.finish(), which is the only path that ends the
        // activity.
        exitRequested = false;
        super.finish();
    }

    /**
     * Every call to this activity's finish() throws, so any code meant to close the screen must
     * call forceFinish.
     */
    @Override
    public void finish() {
        // 終了は forceFinish 経由でのみ許可する
        throw new IllegalStateException("error");
    }
}
