/*
 * Builds a PrintJob from an IjPrinter and PrintSettings. It returns null when requests are missing
 * or empty, when copies are not positive, or when a roll input bin is unknown or reports no loaded
 * width. It copies printer capabilities onto the job, moves Rollfit and Actual paper sizes into
 * printMode, and queries the live printer status for the roll width.
 */
package app.printer.job;

import android.content.Context;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterListener;
import job.BaseJob;
import job.JobBatch;
import job.JobRegistry;
import job.JobRequest;
import print.settings2.IjPrinter;
import print.settings2.PrintSettings;
import print.settings2.StatusQuery;

public class PrintJobFactory implements JobRegistry.JobFactory {
	
	@Override
	public boolean canHandle(PrinterDevice printer, PrinterListener info,
							 JobBatch jobs) {
		if (printer instanceof IjPrinter && info instanceof PrintSettings) {
			return true;
		}
		return false;
	}
	
	@Override
	public BaseJob create(Context context, int id, PrinterDevice device,
						  PrinterListener info, JobBatch jobs, int flags) {
		PrintJob job = null;
		IjPrinter ijPrinter = (IjPrinter)device;
		PrintSettings settings = (PrintSettings)info;
		List<JobRequest> requests = jobs.jobs;

		// do-while(false) lets each check break out; job stays null unless every step passes.
		do {
			// 送信データが正常にならなければそのまま返す
			if(ijPrinter == null || info == null
					|| requests == null) { break; }
			if(requests.size() == 0) { break; }
			if(settings.copies <= 0) { break; }// copiesがゼロ以下

			job = new PrintJob(context, id);
			job.ipAddress = ijPrinter.getIpAddress();
			job.printProtocol = ijPrinter.getProtocolPrinting();

			// A finished batch takes its page count from priority instead of the request count.
			if (jobs.finished) {
				job.pageCount = jobs.priority;
			} else {
				job.pageCount = requests.size();
			}

			// 0xFFFF in the first jobcopies entry leaves copies marked as not specified.
			if(ijPrinter.mCapPrint.setJobCapabilityInfo.jobcopies[0] != 0xFFFF){
				job.copiesSpecified = true;
			}else{
				job.copiesSpecified = false;
			}

			job.hasHdd = ijPrinter.mCapDevice.flg_hdd;

			PrintSettings printer = new PrintSettings((PrintSettings)info);
			// computeLayout branches on printMode, so these modes move there and paperSize becomes
			// 81.
			if(printer.paperSize == 61438 //Rollfitモード
					|| printer.paperSize == 61439) { //Actual Modeの場合
				printer.printMode = printer.paperSize;
				printer.paperSize = 81;
			}

			boolean supportRoll = true;
			// ロール紙の場合
			if(printer.inputBin == 39
					|| printer.inputBin == 40) {
				int inputBinIndex = 0;
				// Linear search; an index equal to the length means the bin is not in the
				// capability list.
				for(inputBinIndex = 0 ; inputBinIndex < ijPrinter.getCapPrint().inputbininfo.length
						&& ijPrinter.getCapPrint().inputbininfo[inputBinIndex].getInputbinid()
						!= printer.inputBin; inputBinIndex++) { ; }
				if(inputBinIndex == ijPrinter.getCapPrint().inputbininfo.length) {
					supportRoll = false;
				} else {
					int inputBin = ijPrinter.getCapPrint().inputbininfo[inputBinIndex].getInputbin();
					// ここでprinterinfo問い合わせ
					StatusQuery sq = new StatusQuery(ijPrinter.getIpAddress(),
							ijPrinter.getProtocolGettingStatus(), -1);
					// Queries the printer status; bin numbers in the reply are matched against
					// this bin's value to find its current paper width.
					sq.queryStatus();
					CLSSStatusPrintInfo res = sq.lastResponse;
					long setwidth = 0;
					if(res != null && res.bininfo_number != null) {
						int i = 0;
						while(i < res.bininfo_number.length && res.bininfo_number[i] != inputBin) {
							i++;
						}
						if(i != res.bininfo_number.length){
							setwidth = res.bininfo_current_papersize_width[i];
						}
					}
					// The width goes into timestamp, which computeLayout sends as rollPaperWidth;
					// a missing reply, missing bin or nonpositive width makes the method return
					// null.
					if(setwidth > 0 ) { // 0以下なら処理を中断
						printer.timestamp = setwidth;
						supportRoll = true;
					} else {
						supportRoll = false;
					}
				}// if
			}// if

			if (!supportRoll) {
				job = null;
				break;
			}

			job.printer = printer;
			job.entries = requests;
			job.printFormat = ijPrinter.getPrintFormat();
			job.capXml = ijPrinter.getXmlCapPrint();
			job.hostEnvironment = ijPrinter.getHostEnvironment();
			job.binInfoSetMode = ijPrinter.getBinInfoSetTable();
			// Any value other than 2 becomes 0.
			if (job.binInfoSetMode == 2) {
				job.binInfoSetMode = 2;
			} else {
				job.binInfoSetMode = 0;
			}

			if (job.binInfoSetMode != 2) {
				job.binInfoSetMode = 0;
			}

			job.setTimeSupported = ijPrinter.getSetTimeCommandCapability() == 2;
			job.nextPageCommand = ijPrinter.getNextPageCommandCapability();

			// 紙サイズ等 レイアウトSDKのセットのための情報も渡す
			int in;
			// This search uses the caller's settings.inputBin; a bin that is not found becomes
			// index 0xFFFF for the custom-size getters.
			for(in = 0; in < ijPrinter.getCapPrint().inputbininfo.length &&
					ijPrinter.getCapPrint().inputbininfo[in].getInputbinid()
							!= settings.inputBin; in++) {
				;
			}

			if(in == ijPrinter.getCapPrint().inputbininfo.length) {
				in = 0xFFFF;
			}

			// Limits are copied only when both arrays have exactly two entries, min then max;
			// otherwise the job keeps its defaults.
			if (ijPrinter.getInputBinCustomHeights(in) != null &&
					ijPrinter.getInputBinCustomWidths(in) != null &&
					ijPrinter.getInputBinCustomHeights(in).length == 2 &&
					ijPrinter.getInputBinCustomWidths(in).length == 2) {
				long minH = ijPrinter.getInputBinCustomHeights(in)[0];
				long maxH = ijPrinter.getInputBinCustomHeights(in)[1];
				long minW = ijPrinter.getInputBinCustomWidths(in)[0];
				long maxW = ijPrinter.getInputBinCustomWidths(in)[1];

				job.heightMin = minH;
				job.heightMax = maxH;
				job.widthMin = minW;
				job.widthMax = maxW;
			}
		} while(false);
		return job;
	}
}
