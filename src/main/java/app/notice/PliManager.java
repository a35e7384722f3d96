/*
 * Singleton that files per-printer records under the app-private "pli" directory and starts a
 * background PLI receive for one printer at a time. sendPli checks app mode and device fields,
 * then sets the static sending flag under lock. It resolves a MAC address, builds the record path
 * and finds a GUID, then starts a thread calling PliReceiver.receivePli. Every early exit after
 * the flag is set goes through releaseSending. When the thread is started, sendPli returns 0 and
 * leaves sending set.
 */
package app.notice;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import app.device.printer.PrinterDevice;
import app.support.util.AppHelper;
import app.text.edit.DateUtils;
import app.text.edit.PendingEdits;
import app.text.edit.ServiceClient;
import app.util.EventLogger;
import jp.co.fenrovex.bsd.ad.libpli.PliReceiver;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class PliManager
{
    /**
     * Guards sending and sendState.
     */
    public static final Object lock = new Object();
    public static boolean sending = false;
    public int sendState;
    public static PliManager instance;
    public static ServiceClient pliInfo;
    public final String infoDir;
    public final String sendXmlPath;

    public final PendingEdits prefs;

    /**
     * Builds prefix + normalized model + "_" + MAC without colons + "_" + multiId. multiId 7 gets
     * prefix "00" and 42 gets "0". Null is returned for an unknown model name or for a multiId
     * outside 1..99.
     */
    public static String buildFilePath(String pathPrefix, String modelName, String macStr, int multiId)
    {
        String persistentName = DateUtils.normalizeModelName(modelName);
        if (persistentName == null) {
            return null;
        }
        if (multiId < 1) {
            return null;
        }
        String multiPart;
        if (multiId < 10) {
            multiPart = EventLogger.newBuilder("00").append(Integer.toString(multiId)).toString();
        } else if (multiId < 100) {
            multiPart = EventLogger.newBuilder("0").append(Integer.toString(multiId)).toString();
        } else {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(pathPrefix);
        sb.append(persistentName);
        sb.append("_");
        // "00:11:22:33:44:55" becomes "001122334455".
        String cleanedMac = macStr.replace(":", "");
        sb.append(cleanedMac);
        sb.append("_");
        sb.append(multiPart);

        return sb.toString();
    }

    /**
     * infoDir is "<pli dir>/info/" and sendXmlPath is "<pli dir>/send.xml". The info directory is
     * created if absent, and a mkdir failure is only printed.
     */
    public PliManager()
    {
        this.sendState = 1;
        this.prefs = new PendingEdits();
        String directory = MyApplication
                .getAppContext().getDir("pli", 0).getAbsolutePath() + File.separator;
        this.infoDir = EventLogger.joinPath(directory, "info/");
        this.sendXmlPath = EventLogger.joinPath(directory, "send.xml");

        File dir = new File(this.infoDir);
        if (dir.exists()) {
            return;
        }
        try {
            dir.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dir.exists();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create just one instance.
     */
    public static PliManager getInstance()
    {
        synchronized (PliManager.class) {
            if (PliManager.instance == null) {
                PliManager.instance = new PliManager();
            }
            return PliManager.instance;
        }
    }

    /**
     * Tries the wired, then wireless, then wireless AP address. Null and empty strings are
     * skipped, and null is returned if all three are unusable.
     */
    @Nullable
    public static String getDeviceMacAddress(@NonNull PrinterDevice device)
    {
        String carMacNS = device.getWiredMacAddress();
        if (carMacNS != null && !carMacNS.equals("")) {
            return carMacNS;
        }
        carMacNS = device.getWirelessMacAddress();
        if (carMacNS != null && !carMacNS.equals("")) {
            return carMacNS;
        }
        carMacNS = device.getWirelessApMacAddress();
        if (carMacNS != null && !carMacNS.equals("")) {
            return carMacNS;
        }
        return null;
    }

    /**
     * The receive callback of one sendPli run: the manager and the names the received records are
     * filed under.
     */
    public static class PliReceiveCallbackImpl implements PliReceiver.ReceiveCallback {
        public final PliManager manager;
        public final String name;
        public final String suffix;
        public final String deviceId;
        public final String printerModel;

        public PliReceiveCallbackImpl(PliManager manager, String name, String suffix, String deviceId,
                                      String printerModel) {
            this.manager = manager;
            this.name = name;
            this.suffix = suffix;
            this.deviceId = deviceId;
            this.printerModel = printerModel;
        }
    }

    /**
     * Returns -1 when rejected and 0 once the receive thread is started, so 0 does not mean the
     * receive succeeded.
     */
    public int sendPli(PrinterDevice device)
    {
        if (SettingsStore.getInstance().getAppMode() != 1) {
            return -1;
        }
        if (device == null || device.getPliSupport() != 2 || device.getIpAddress() == null || device.getMacAddress() == null) {
            return -1;
        }
        if (device.getModelName() == null) {
            return -1;
        }
        // Test-and-set under the lock, so a second caller gets -1 while a send is in progress.
        synchronized (PliManager.lock) {
            if (PliManager.sending) {
                return -1;
            }
            PliManager.sending = true;
        }
        String devAddr = device.getIpAddress();
        String devMac = PliManager.getDeviceMacAddress(device);
        if (devMac == null) {
            // Once sending is set, each failure must clear it here, or every later sendPli would
            // be rejected.
            return PliManager.releaseSending();
        }
        String modelName = device.getModelName();
        String iso = DateUtils.nowIsoTimestamp();
        AppHelper helper = (AppHelper) null;
        byte[] hashBytes = helper.md5Bytes(iso);
        if (hashBytes == null) {
            return PliManager.releaseSending();
        }
        synchronized (PliManager.lock) {
            this.sendState = 1;
        }
        // Only the multiId 1 record path is used.
        String filePath = PliManager.buildFilePath(this.infoDir, modelName, devMac, 1);
        if (filePath == null) {
            return PliManager.releaseSending();
        }
        if (helper.fileExists(filePath)) {
            return PliManager.releaseSending();
        }
        // The GUID is read from send.xml first and otherwise from the settings data file. The
        // fallback is copied into send.xml, so later runs find it there.
        String serviceId = PendingEdits.readValue(this.sendXmlPath, "GUID");
        if (serviceId == null) {
            serviceId = PendingEdits.readValue(SettingsStore.getInstance().dataPath, "GUID");
            if (serviceId == null) {
                return PliManager.releaseSending();
            }
            this.prefs.addString("GUID", serviceId);
            this.prefs.applyEdits(this.sendXmlPath);
        }
        final String guid = serviceId;
        Runnable receivePliRunnable = new Runnable()
        {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // modelName is passed as both the name and the printer model, and the MAC is
                // passed as the suffix.
                PliReceiver.getInstance().receivePli(devAddr, devMac, hashBytes,
                        new PliReceiveCallbackImpl(PliManager.this, modelName, devMac, guid, modelName));
            }
        };

        new Thread(receivePliRunnable).start();

        return 0;
    }

    /**
     * Clears the flag and returns -1, so callers can return its result directly.
     */
    private static int releaseSending()
    {
        synchronized (PliManager.lock) {
            PliManager.sending = false;
        }
        return -1;
    }
}
