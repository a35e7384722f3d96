/*
 * Downloads one cloud-drive entry into a local contents directory while a cancelable progress
 * dialog is shown. onCreate reads the target, service, entry id and name from the intent, shows
 * the dialog and starts CloudServiceClient.getContent with a CloudDownloadItemHolder callback.
 * handleDownloadResult posts either an error task or a completion task to the UI thread. When a
 * launched child activity returns, its result code is passed back to the caller together with
 * downloadedFileUri and this activity finishes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import java.io.File;

import androidx.appcompat.widget.Toolbar;

import app.print.context.PrinterHelper;
import cloud.valvolia.ccs.CloudServiceClient;
import app.ui.listener.CloudConnectionErrorTask;
import app.ui.listener.CloudDownloadItemHolder;
import app.ui.listener.CloudDownloadRunnable;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CloudContentDownloadActivity extends ToolbarActivity {
    /** 連携先. */
    public int target = 0;

    public String entryId;
    public String serviceId;
    public String entryName;

    /** ドライブ連携で取得したファイル保存先. */
    public Uri downloadedFileUri;
    /** コンテンツダウンローダー */
    public CloudServiceClient contentDownloader;

    /** コンテンツ取得中のダイアログ. */
    public AlertDialog progressDialog;

    /**
     * ダウンロード完了.
     *
     * @param resultcode cloud取得結果コード
     */
    public static void handleDownloadResult(CloudContentDownloadActivity activity, int resultcode) {
        // Codes 1004 and 1099 run the connection-error task; every other code runs the completion
        // task. Both go through runOnUiThread, so they execute on the main thread whichever thread
        // reports the result.
        switch (resultcode) {
            case 1004:
            case 1099:
                activity.runOnUiThread(new CloudConnectionErrorTask(activity));
                break;
            default:
                activity.runOnUiThread(new CloudDownloadRunnable(activity));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child's result code is forwarded unchanged for any request code, and the extra holds
        // downloadedFileUri, which is null if it was never assigned.
        Intent resultData = new Intent();
        resultData.putExtra("downloaded.file.path", downloadedFileUri);
        setResult(resultCode, resultData);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_download);

        // 画面表示に必要なパラメータをセット
        Intent intent = getIntent();
        target = intent.getIntExtra("target", 0);
        entryId = intent.getStringExtra("selected.entry.id");
        serviceId = intent.getStringExtra("selected.service.id");
        entryName = intent.getStringExtra("selected.name");

        // ツールバーのタイトルを設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Target 0, the default when the extra is missing, shows the Google Drive title; any other
        // value shows Dropbox.
        toolbar.setTitle(target == 0
                ? getString(R.string.google_drive) : getString(R.string.dropbox));
        setSupportActionBar(toolbar);

        progressDialog = PrinterHelper.createProgressDialog(this,
                getString(R.string.downloading), true);
        // Cancelling the dialog stops the download through contentDownloader and closes the
        // screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // キャンセル時処理.
                contentDownloader.cancel();
                finish();
            }
        });
        progressDialog.show();

        // コンテンツを取得
        contentDownloader = new CloudServiceClient(getApplicationContext());
        // Only the last path segment of the entry name is kept, so an entry named "a/b/photo.jpg"
        // is written to CONTENTS_DIR + "/photo.jpg".
        String outputFile = CloudServiceClient.CONTENTS_DIR + "/" + fileNameOf(entryName);
        contentDownloader.getContent(serviceId, entryId, outputFile,
                new CloudDownloadItemHolder(this, outputFile));
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown, but no items are added to it.
        return true;
    }

    /**
     * Returns null for a null name; otherwise returns File.getName, the part after the final
     * separator.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

}
