/*
 * Shows an OS settings screen with a toolbar. When ImageUtil reports settings page 1 as available,
 * it also shows a Wi-Fi entry. Tapping that entry saves the current printer's display name under
 * SmartDevSettingWifi, calls initStorage and opens Wi-Fi settings. Every creation also fires the
 * smartPhoneSettingsOpen campaign event.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.printer.model.EventNames;
import app.campaign.CampaignNotifier;
import app.notice.SettingsStore;
import app.print.image.ImageUtil;
import app.di2.RepositoryComponent;
import app.device.printer.PrinterManager;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * OSの設定画面を表示するActivity
 */
public class OSSettingActivity extends ToolbarActivity {
    public SettingsStore settings;
    public CampaignNotifier screenPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492924);

        Toolbar mTopToolBar =
                findViewById(R.id.activity_os_setting_toolbar);
        mTopToolBar.setTitle(2131820643);
        setSupportActionBar(mTopToolBar);

        settings = SettingsStore.getInstance();

        if (ImageUtil.isSettingsPageAvailable(this, 1)) {
            LinearLayout lists = findViewById(R.id.osWifiWrapper);
            ImageUtil.bindListItem(
                    lists,
                    2131231012,
                    2131231051,
                    2131820706,
                    new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                // The current printer is looked up at click time, so the saved
                                // name reflects the selection when the entry is tapped.
                                PrinterManager spManager = new PrinterManager(OSSettingActivity.this);
                                String spDisplayName = SettingsStore.getPrinterDisplayName(spManager.getCurrentPrinter());
                                settings.putTypedString("SmartDevSettingWifi", spDisplayName, 1);
                                settings.initStorage();
                                OSSettingActivity.this.openWifiSettings(1);
                            }
                        });
        } else {
            // When the page is not available, the whole Wi-Fi container is hidden rather than left
            // empty.
            LinearLayout lists = findViewById(R.id.osWifiContainer);
            lists.setVisibility(View.GONE);
        }
        // A new component and notifier are created on each creation, so the campaign event fires
        // again after recreation.
        RepositoryComponent di = new RepositoryComponent(getApplication());
        screenPresenter = di.createCampaignNotifier();
        screenPresenter.triggerCampaign(EventNames.smartPhoneSettingsOpen);
    }
}
