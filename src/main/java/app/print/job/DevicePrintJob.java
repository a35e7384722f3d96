/*
 * Runs one print job by choosing a ProtocolJob implementation when execute is called, then
 * forwarding status and error queries to it. PrintJobFactory.create fills the public fields before
 * execute, and the chosen UsbPrintJob, PrintJobSession or PrintJob receives this job as its owner.
 * Before execute has chosen a protocol, the query methods return fixed fallbacks and do not touch
 * a protocol.
 */
package app.print.job;

import android.content.Context;

import androidx.annotation.Nullable;

import app.print.settings.PrintSettings;

import java.util.List;

import job.BaseJob;
import job.JobHandle;
import job.JobRequest;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * 印刷ジョブ。プロトコルごとの処理は {@link ProtocolJob} に委ねる。
 */
public class DevicePrintJob extends BaseJob {

    public Context context;
    /**
     * Null until execute picks an implementation; each query method checks for null and falls
     * back.
     */
    public ProtocolJob protocol;

    public int interfaceType;
    public int protocolPrinting;
    public String ipAddress;
    public String xmlCapPrint;
    public boolean fixedPageCount;
    /**
     * The factory sets this to a batch-supplied count when fixedPageCount is true, otherwise to
     * the number of files.
     */
    public int pageCount;
    public int hostApplication;
    public PrintSettings settings;
    public List<JobRequest> files;
    public int hostEnvironment;
    public int printFormat;
    public int binInfoTable;
    public boolean setTimeSupported;
    public int nextPageCapability;
    public int discGuideCapability;
    public int discPrepCapability;
    public boolean mediaDetectionSupported;

    /**
     * Set on the first execute call, so a second call throws instead of replacing protocol.
     */
    public boolean started;

    public DevicePrintJob(Context context, int jobId) {
        super(jobId);
        this.context = context;
    }

    /**
     * Returns the protocol's result, or 0 before a protocol exists, the same value a new
     * ProtocolJob starts with.
     */
    @Override
    public int getKind() {
        // think nothing about the synchronization.
        return (protocol != null) ? protocol.getResult() : 0;
    }

    /**
     * Returns the protocol's state, or 1 before a protocol exists, matching a new ProtocolJob's
     * initial state.
     */
    @Override
    public int getCount() {
        // think nothing about the synchronization.
        return (protocol != null) ? protocol.getState() : 1;
    }

    @Override
    public int getPriority() {
        return (protocol != null) ? protocol.cancel() : -1;
    }

    /**
     * Forwards the protocol's error message, or returns null when execute has not created a
     * protocol yet.
     */
    @Nullable
    @Override
    public String getName() {
        return (protocol != null) ? protocol.getErrorMessage() : null;
    }

    @Override
    public int execute(JobHandle handle) {
        if (started) {
            throw new IllegalStateException("this method can be invoked only once");
        }
        started = true;

        // interfaceType 1 selects UsbPrintJob whatever protocolPrinting holds. Otherwise only
        // protocolPrinting 3 or 0 is accepted, and any other value throws.
        if (interfaceType == 1) {
            protocol = new UsbPrintJob(this);
        } else {
            switch (protocolPrinting) {
                case 3:
                    protocol = new PrintJobSession(this);
                    break;
                case 0:
                    protocol = new PrintJob(this);
                    break;
                default:
                    throw new IllegalStateException("Unknown protocol " + protocolPrinting);
            }
        }
        return protocol.execute(handle);
    }

    /**
     * returns an instance including a snapshot of current settings.
     */
    public CLSSPrintSettingsInfo toSettingsInfo() {
        // settings must be non-null here, and the factory's create always assigns a copied
        // PrintSettings. Arguments not backed by a settings field are fixed constants in fixed
        // positions. Because the settings values are ints read at call time, later edits to
        // settings do not change the returned object.
        CLSSPrintSettingsInfo ret = new CLSSPrintSettingsInfo();
        ret.set(
                settings.paperSize,
                settings.media,
                settings.border,
                settings.color,
                settings.duplex,
                settings.quality,
                settings.inputBin,
                settings.paperGap,
                settings.loadMediaType,
                settings.multitrayType,
                settings.multitrayPos,
                65535,
                65535,
                65535,
                settings.colorModeIntent,
                65535,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                4294967295L,
                4294967295L,
                65535,
                65535,
                65535,
                65535,
                65535,
                65535,
                4294967295L,
                4294967295L,
                settings.imageCorrection,
                settings.sharpness,
                settings.printScaling,
                settings.borderlessExtension);
        return ret;
    }
}
