/*
 * Validates a printer, its settings and a batch of files, then builds a DevicePrintJob from the
 * printer's capability getters and a copy of the settings. canHandle accepts only the
 * app.print.settings.PrinterDevice type and PrintSettings. create casts to exactly these types, so
 * the casts throw ClassCastException unless canHandle would have returned true.
 */
package app.print.job;

import android.content.Context;

import java.util.List;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterListener;
import app.print.settings.PrintSettings;

import job.BaseJob;
import job.JobBatch;
import job.JobRegistry;
import job.JobRequest;

/**
 * compose an argument list to create a new DevicePrintJob, and returns an instance.
 */
public class PrintJobFactory implements JobRegistry.JobFactory {

    @Override
    public boolean canHandle(PrinterDevice printer, PrinterListener settings, JobBatch batch) {
        return printer instanceof app.print.settings.PrinterDevice && settings instanceof PrintSettings;
    }

    @Override
    public BaseJob create(Context context, int newJobId,
                          PrinterDevice printer, PrinterListener config,
                          JobBatch batch, int hostApplication) {
        // A null printer casts without error, so the null check below still catches it.
        app.print.settings.PrinterDevice _printer = (app.print.settings.PrinterDevice) printer;
        PrintSettings _settings = (PrintSettings) config;
        List<JobRequest> _files = batch.jobs;

        // config and _settings are the same reference, so this also rules out a null _settings
        // before _settings.copies is read.
        if (_printer == null || config == null) {
            throw new IllegalArgumentException("printer and settings cannot be null");
        } else if (_files == null || _files.size() == 0) {
            throw new IllegalArgumentException("files must contain at least one file");
        } else if (_settings.copies <= 0) {
            throw new IllegalArgumentException("Invalid print settings: copies must be larger than 0");
        }

        DevicePrintJob ret = new DevicePrintJob(context, newJobId);
        ret.interfaceType = _printer.getInterfaceType();
        ret.protocolPrinting = _printer.getProtocolPrinting();
        ret.ipAddress = _printer.getIpAddress();
        ret.fixedPageCount = batch.finished;
        // With batch.finished false and three files, pageCount is 3; with it true, batch.priority
        // is used whatever the file count.
        ret.pageCount = batch.finished ? batch.priority : _files.size();
        // Keeps the caller's value only if the printer reports supporting it; otherwise it stores
        // 65535.
        ret.hostApplication = _printer.hasHostApplication(hostApplication) ? hostApplication : 65535;

        // The job gets its own PrintSettings copy, while files is the batch's own list, shared by
        // reference.
        ret.settings = new PrintSettings(_settings);
        ret.files = _files;
        ret.printFormat = _printer.getPrintFormat();
        ret.xmlCapPrint = _printer.getXmlCapPrint();

        ret.hostEnvironment = _printer.getHostEnvironment();
        // Any table value other than 2 becomes 0; for example, 1 maps to 0.
        ret.binInfoTable =
                (_printer.getBinInfoSetTable() == 2) ? 2 : 0;
        ret.setTimeSupported =
                (_printer.getSetTimeCommandCapability() == 2);
        ret.nextPageCapability = _printer.getNextPageCommandCapability();
        ret.discGuideCapability = _printer.getDiscDeviceGuideCommandCapability();
        ret.discPrepCapability = _printer.getDiscPrintPreparationCommandCapability();
        ret.mediaDetectionSupported = _printer.supportsMediaDetectionCommand();

        return ret;
    }
}
