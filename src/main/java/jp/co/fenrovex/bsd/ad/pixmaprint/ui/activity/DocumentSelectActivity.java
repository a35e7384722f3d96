/*
 * Lets the user pick a document from the local device through the system document picker, or from
 * a cloud service list. The local choice starts an ACTION_OPEN_DOCUMENT picker under request code
 * 100, limited to the mime types whose type code is 1 to 4. The result comes back in
 * onActivityResult, which copies the launch intent, picks a converter activity by the file's type
 * code and attaches print params that carry the picked URI. The cloud choice records a flag in
 * SettingsStore and opens CloudServiceListActivity with target 1.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.printer.model.EventNames;
import app.di2.RepositoryComponent;
import app.menu.ParcelableItem;
import app.campaign.CampaignNotifier;
import app.print.image.ImageUtil;
import app.storage.AppPaths;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class DocumentSelectActivity extends ToolbarActivity {
    public CampaignNotifier presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_select);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.document_select_title);
        setSupportActionBar(toolbar);

        RepositoryComponent component = new RepositoryComponent(this.getApplication());
        // Used after the picker starts, to trigger the document list campaign event.
        presenter = component.createCampaignNotifier();

        LinearLayout listitem;

        listitem = (LinearLayout)findViewById(R.id.document_select1);
        ImageUtil.bindListItem(listitem, R.drawable.ic_local,
                R.drawable.ic_list_arrow, R.string.document_select_local_device,
                new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsTracker.trackEvent("OSFiler");
                final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.setType("*/*");

                // fileTypeCodes and mimeTypes are paired by index: with codes [1, 5, 3], the mime
                // types at indexes 0 and 2 are kept.
                List<String> mimeTypes = new ArrayList<>();
                int[] typeCodes = AppPaths.fileTypeCodes;
                for(int i=0; i<typeCodes.length; i++){
                   if(typeCodes[i] == 1 ||
                           typeCodes[i] == 2 ||
                           typeCodes[i] == 3 ||
                           typeCodes[i] == 4) {
                       mimeTypes.add(AppPaths.mimeTypes[i]);
                   }
                }
                if( mimeTypes.size() == 0 ){
                    mimeTypes = null;
                }
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray( new String[ mimeTypes.size() ] ));

                // Limits the picker to a single document.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                // Request code 100 must match the case in onActivityResult.
                startActivityForResult(intent, 100);
                presenter.triggerCampaign(EventNames.documentListOpen);
            }
        });

        listitem = (LinearLayout)findViewById(R.id.document_select2);
        ImageUtil.bindListItem(listitem, R.drawable.ic_cloudstorage,
                R.drawable.ic_list_arrow, R.string.cloudstorage_service_list,
                new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SettingsStore store = SettingsStore.getInstance();
                // The flag is written and then initStorage is called, in the same order used in
                // CloudServiceListActivity.
                store.putInt("DocumentCloudServiceSelect", 1);
                store.initStorage();

                Intent intent = new Intent(DocumentSelectActivity.this,
                        CloudServiceListActivity.class);
                // Target 1 makes the service list store its choice under the document key.
                intent.putExtra("target", 1);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackEvent("DocumentGroups");

        // Ensures the storage directories on every resume.
        ImageUtil.ensureStorageDirs(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100: {
                // A cancelled pick, a missing intent or a missing URI each end silently.
                if( resultCode != Activity.RESULT_OK ){
                    return;
                }
                if( data == null ){
                    return;
                }
                final Uri uri = data.getData();
                if( uri == null ){
                    return;
                }

                // Copying the launch intent keeps the caller's extras for the converter activity.
                final Intent newIntent = copyIntentParams(getIntent());

                int fileTypeCode
                        = ImageUtil.getMimeTypeCode( ImageUtil.getMimeTypeOfUri( getContentResolver(),
                        uri ));

                // Type code 1 goes to the local converter; every other code, including unknown
                // ones, goes to the remote converter.
                if ( fileTypeCode == 1 ) {
                    newIntent.setClass(DocumentSelectActivity.this, LocalFileConverterActivity.class);
                } else {
                    newIntent.setClass(DocumentSelectActivity.this, RemoteFileConverterActivity.class);
                }
                // The params are read from the copied intent, given the picked URI and put back
                // under "params.PRINT".
                final ParcelableItem params = getPrintParams(newIntent);
                params.uri = uri;
                newIntent.putExtra("params.PRINT", params);
                startActivity(newIntent);
            }   break;
        }
    }
}
