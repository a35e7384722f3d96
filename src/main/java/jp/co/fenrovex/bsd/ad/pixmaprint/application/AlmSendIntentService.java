/*
 * Uploads two kinds of report in the background. One is an ALM report built from the settings
 * file. The other is a set of PLI log files read from a directory. startSending queues an intent
 * carrying two boolean flags and clears the static sAlreadySent flag; onHandleIntent then runs on
 * the IntentService worker thread, checks that flag before each part, and publishes each
 * ServiceClient it creates to SettingsStore.serviceClient or PliManager.pliInfo. executeSendTask
 * starts a SendTask that closes those published clients and sets sAlreadySent, so in-flight
 * uploads are interrupted and later parts are skipped. The NetworkBinder default is acquired at
 * the start of onHandleIntent and released at its end under the same tag.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;

import app.device.printer.PrinterManager;
import app.util.EventLogger;
import app.notice.AppConfig;
import app.notice.PliManager;
import app.notice.SettingsStore;
import app.printer.network.NetworkBinder;
import app.support.util.AppHelper;
import app.text.edit.DateUtils;
import app.text.edit.PendingEdits;
import app.text.edit.ServiceClient;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 送信処理を行う IntentService のクラス。
 */

public class AlmSendIntentService extends IntentService {

    /** インテントパラメータキー(ALM) */
    private static final String KEY_ALM = "key_alm";
    /** インテントパラメータキー(PLI) */
    private static final String KEY_PLI = "key_pli";
    /** 送信中断フラグ */
    public static boolean sAlreadySent = false;
    /** 通信タスク */
    public static SendTask sSendTask = null;


    /**
     * The name given to IntentService names the worker thread on which queued intents are handled
     * one at a time.
     */
    public AlmSendIntentService() {
        super("AlmSendIntentService");
    }


    /**
     * 指定された情報を送信する。
     *
     * @param   context  アプリケーションコンテキスト
     * @param   alm      ALM送信フラグ
     * @param   pli      PLI送信フラグ
     */
    public static void startSending(@NonNull Context context, boolean alm, boolean pli) {
        Intent intent = new Intent(context, AlmSendIntentService.class);
        intent.putExtra(KEY_ALM, alm);
        intent.putExtra(KEY_PLI, pli);
        context.startService(intent);

        // Undoes a cancellation left by an earlier SendTask, so the intent just queued is not
        // skipped by the sAlreadySent checks in onHandleIntent.
        sAlreadySent = false;
    }


    /**
     * 通信タスクの実行
     */
    public static void executeSendTask() {
        // Only one cancel task runs at a time; a finished or not yet started task is replaced by a
        // new one.
        if (sSendTask != null && sSendTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 実行中の場合は何もしない
            return;
        }
        // The listener has no methods; it only has to be non-null so that onPostExecute clears
        // sSendTask.
        sSendTask = new SendTask(new SendListener() {
        });
        sSendTask.execute();
    }


    /**
     * 送信タスクの実行イベントリスナー
     */
    public interface SendListener {
    }


    /**
     * 送信タスクの実行
     */
    public static class SendTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        public SendListener listener;


        public SendTask(@NonNull SendListener listener) {
            this.listener = listener;
        }


        @Override
        public Void doInBackground(Void... params) {
            // 通信の中断
            SettingsStore.getInstance();
            // Interrupts the ALM upload, if any, through the client onHandleIntent last stored;
            // null means no ALM upload has been started.
            ServiceClient almClient = SettingsStore.serviceClient;
            if (almClient != null) {
                almClient.closeConnections();
            }
            PliManager.getInstance();
            ServiceClient pliClient = PliManager.pliInfo;
            if (pliClient != null) {
                pliClient.closeConnections();
            }
            // Set only after both clients are closed; onHandleIntent reads it only at the start of
            // the ALM and PLI parts, so work already past those checks is stopped only by the
            // closed connections.
            sAlreadySent = true;
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread and clears the static reference, so the next executeSendTask
            // builds a fresh task.
            if (listener != null) {
                AlmSendIntentService.sSendTask = null;
            }
        }
    }


    /**
     * 送信処理を行う
     *
     * @param   intent  処理対象のインテント
     */
    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // If interrupted while acquiring, the method returns without sending anything and
            // without calling releaseDefault.
            NetworkBinder.acquireDefault("send_alm_via_internet");
        } catch (InterruptedException e) {
            return;
        }

        // インテントから情報を抜き出す
        boolean alm = intent.getBooleanExtra(KEY_ALM, false);
        // A missing extra reads as false, so that part is skipped.
        boolean pli = intent.getBooleanExtra(KEY_PLI, false);

        if (!sAlreadySent && alm) {
            SettingsStore settingsStore = SettingsStore.getInstance();

            // 設定ファイルの更新
            if (AppHelper.fileExists(settingsStore.dataPath)) {

                PendingEdits settings = settingsStore.store;
                // These fields are written into the settings file before it is read back, so the
                // report carries the current app version, OS release and model.
                settings.addString("Version", AppConfig.getVersionName());
                settings.addString("OsVersion", Build.VERSION.RELEASE);
                settings.addString("Model", SettingsStore.deviceModel);
                // Counts the entries in the printer_list shared preferences; for example, three
                // saved printers give RegPrinters 3.
                settings.addInt("RegPrinters",
                        new PrinterManager(MyApplication.getAppContext()).context
                                .getSharedPreferences("printer_list", 0).getAll().size());

                // 設定ファイル更新
                settings.applyEdits(settingsStore.dataPath);

                // 設定保存日時
                String tgtDateTime = DateUtils.nowIsoTimestamp();

                // 設定ファイルの読み込み
                String configStr = null;
                // Reads back the file just written; null leaves configStr null, so no ALM data is
                // sent.
                String xml = AppHelper.readDecodedFile(settingsStore.dataPath);
                // 指定された項目をすべて削除できた場合のみ使用する
                if (xml != null) {
                    int removeCount = 0;
                    if (SettingsStore.mediaNames != null) {
                        // Removes each name listed in mediaNames, stopping early at a null entry
                        // or when a removal returns null.
                        for (; removeCount < SettingsStore.mediaNames.length; removeCount++) {
                            if (SettingsStore.mediaNames[removeCount] == null) {
                                break;
                            }
                            xml = AppHelper.removeQueryParam(xml, SettingsStore.mediaNames[removeCount]);
                            if (xml == null) {
                                break;
                            }
                        }
                    }
                    // configStr is used only if every entry was removed. For example, with three
                    // names and a null at index 1, removeCount stops at 1 and nothing is sent. A
                    // null mediaNames also leaves configStr null.
                    if (SettingsStore.mediaNames != null
                            && removeCount == SettingsStore.mediaNames.length) {
                        configStr = xml;
                    }
                }

                // 送信データ作成
                String sendData = null;
                if (configStr != null) {
                    // 送信用のXML
                    String reportXml;

                    // アプリケーション取得
                    String application = AppHelper.getAfterComma(AppHelper.getQueryParam(
                            configStr, "Application"));
                    // Without an Application value no report is built, and nothing is sent.
                    if (application != null) {
                        // アプリケーション指定
                        // SendedTime,GUID,Applicationを除く
                        String optimized = AppHelper.removeQueryParam(AppHelper.removeQueryParam(
                                AppHelper.removeQueryParam(configStr, "SendedTime"),
                                "GUID"), "Application");

                        // 設定項目項目をXMLに置き換え
                        StringBuilder logAll = new StringBuilder();
                        // Items are "key,value" pairs joined by "&". "Model,X&Lang,ja" becomes
                        // <Model>X</Model><Lang>ja</Lang>. A pair with no value is skipped,
                        // because split with limit 0 drops trailing empties, and anything after a
                        // second comma is dropped.
                        for (String settingsBundle : optimized.split("&", 0)) {
                            String[] keyValue = settingsBundle.split(",", 0);
                            if (2 <= keyValue.length) {
                                logAll
                                        .append("<")
                                        .append(keyValue[0])
                                        .append(">")
                                        .append(keyValue[1])
                                        .append("</")
                                        .append(keyValue[0])
                                        .append(">");
                            }
                        }
                        // 設定項目XML(連結)
                        String tgtStr = logAll.toString();

                        // The same builder is reused for the wrapper. It starts with <Application
                        // NAME=", and EventLogger then adds the name, the joined items and the
                        // closing tag pieces.
                        logAll.delete(0, logAll.length());
                        logAll
                                .append("<")
                                .append("Application")
                                .append(" NAME=\"");
                        EventLogger.appendValue(logAll, application, "\">", tgtStr, "</");
                        reportXml = EventLogger.closeTag(logAll, "Application", ">");
                    } else {
                        reportXml = null;
                    }

                    if (reportXml != null) {
                        // 暗号化する
                        byte[] key = AppHelper.md5Bytes(tgtDateTime);
                        String enc = null;
                        // The key is derived from tgtDateTime. The same timestamp is passed to
                        // ServiceClient and buildXmlDocument and stored as SendedTime.
                        if (key != null && 1 <= key.length) {
                            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "RC4");
                            StringBuilder stringBuilder = new StringBuilder();

                            try {
                                Cipher cipher = Cipher.getInstance("RC4");
                                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                                // Any failure while getting the cipher, initialising it or
                                // encoding leaves enc null, and nothing is sent.
                                byte[] encByte = cipher.doFinal(reportXml.getBytes("UTF-8"));
                                // 1バイトずつ2桁の16進数文字列にする
                                for (int lp = 0; lp < encByte.length; ++lp) {
                                    // Masking with 0xFF maps the signed byte to 0–255 and the
                                    // short form is zero-padded, so each byte is exactly two
                                    // characters. For example, bytes 0x0A and -1 become "0A" and
                                    // "FF" after upper-casing.
                                    String hex = Integer.toHexString(encByte[lp] & 0xFF);
                                    if (hex.length() == 1) {
                                        stringBuilder.append('0');
                                        stringBuilder.append(hex);
                                    } else {
                                        stringBuilder.append(hex);
                                    }
                                }
                                enc = stringBuilder.toString().toUpperCase();
                            } catch (Exception e) {
                                // 何もしない
                                enc = null;
                            }
                        }
                        // 暗号化成功
                        if (enc != null) {
                            // A GUID is required; without one no send data is built.
                            String guid = AppHelper.getAfterComma(AppHelper.getQueryParam(
                                    configStr, "GUID"));
                            if (guid != null) {
                                // Version:3103.0
                                sendData = AppHelper.buildXmlDocument(
                                        1, enc, guid, tgtDateTime, "3103.0");
                            }
                        }
                    }
                }
                // 送信データが存在する場合のみ実行
                if (sendData != null) {
                    ServiceClient client = new ServiceClient(tgtDateTime);
                    // Published before uploading so that a SendTask can close this client while
                    // the upload is in progress.
                    SettingsStore.serviceClient = client;

                    // SendedTime is written, in slash date form, only after a successful upload.
                    if (client.uploadLog(sendData)) {
                        // 送信日時 更新
                        PendingEdits sendLog = settingsStore.store;
                        sendLog.addString("SendedTime", DateUtils.toSlashDate(tgtDateTime));
                        sendLog.applyEdits(settingsStore.dataPath);
                    }
                }
            }
        }

        //-----------------------------------------------------------------------------------------
        // PLI情報の送信
        sendPli:
        {
            // The labelled block lets each break sendPli jump straight to the release below.
            if (!sAlreadySent && pli) {
                PliManager pliManager = PliManager.getInstance();
                // Only the check of the sending flag runs under PliManager.lock; the lock is not
                // held during uploads.
                synchronized (PliManager.lock) {
                    if (PliManager.sending) {
                        // 送信中の場合は何もしない
                        break sendPli;
                    }
                }
                String now = DateUtils.nowIsoTimestamp();
                // 前回の送信から一定以上経過している場合のみ送信
                if (DateUtils.daysBetween(pliManager.sendXmlPath, now) >= 30L) {
                    File logDir = new File(pliManager.infoDir);
                    String[] fileNames;
                    // A missing directory, or File.list returning null on an I/O error, means
                    // nothing is sent and SendedTime is not updated.
                    if (!logDir.exists()) {
                        fileNames = null;
                    } else {
                        fileNames = logDir.list();
                    }
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            // Built by plain concatenation, so infoDir must end with a path
                            // separator.
                            String filePath = pliManager.infoDir + fileName;
                            String log = AppHelper.readDecodedFile(filePath);
                            // An unreadable file ends the whole batch. Files uploaded before it
                            // are already deleted, but SendedTime is not updated.
                            if (log == null) {
                                break sendPli;
                            }
                            // <Date>要素の値を取り出す
                            int start = log.indexOf("<Date>") + 6;
                            int end;
                            String date;
                            // Takes the text between the tags; for example, <Date>X</Date> gives
                            // "X". Without a closing tag, date is null and is still passed to
                            // ServiceClient.
                            if (start >= 0 && (end = log.indexOf("</Date>", start)) >= 0) {
                                date = log.substring(start, end);
                            } else {
                                date = null;
                            }
                            ServiceClient client = new ServiceClient(date);
                            // Published before uploading so that a SendTask can close it
                            // mid-upload.
                            PliManager.pliInfo = client;
                            // A failed upload stops the batch and keeps this file for a later run.
                            if (!client.uploadLog(log)) {
                                break sendPli;
                            }
                            // 送信済みのファイルを削除
                            File sentFile = new File(filePath);
                            if (sentFile.exists()) {
                                // Deleted only after its upload succeeded, so the same log is not
                                // sent twice.
                                sentFile.delete();
                            }
                        }
                        // 送信日時 更新
                        PendingEdits sendLog = pliManager.prefs;
                        // Reached also when the directory is empty, so SendedTime moves forward
                        // and the 30-day wait restarts even though nothing was uploaded.
                        sendLog.addString("SendedTime", DateUtils.toSlashDate(now));
                        sendLog.applyEdits(pliManager.sendXmlPath);
                    }
                }
            }
        }
        // Reached both after normal completion and after every break sendPli.
        NetworkBinder.releaseDefault("send_alm_via_internet");
    }

}
