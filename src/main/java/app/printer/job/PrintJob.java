/*
 * Holds one print job's settings and runs it. A factory fills the public fields. computeLayout
 * uses the layout SDK to turn an image size into paper size, print area and orientation on the
 * job's PrintSettings. execute starts a PrintTask worker thread, and may be called only once. It
 * claims the static PrintTask.running flag and refuses to start while another task holds it.
 */
package app.printer.job;

import android.content.Context;

import java.util.List;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.CNLFCalcLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFPrintsettings;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLF_Define;

import job.BaseJob;
import job.JobHandle;
import job.JobRequest;
import print.settings2.PrintSettings;

public class PrintJob extends BaseJob{

	public PrintTask task;
	public String ipAddress;
	public int printProtocol;
	public PrintSettings printer;
	public boolean hasHdd = false;

	//設定値
	public List<JobRequest> entries;
	public Context context;
	public int printFormat;
	public String capXml;
	public int hostEnvironment;

	/**
	 * All four custom-size limits stay at 0xffffffffL unless the factory copies a two-element
	 * range from the chosen input bin; computeLayout passes them to the SDK.
	 */
	public long heightMin = 0xffffffffL;
	public long heightMax = 0xffffffffL;
	public long widthMin = 0xffffffffL;
	public long widthMax = 0xffffffffL;
	public int binInfoSetMode;
	public boolean setTimeSupported;
	public int nextPageCommand;

	// 開始済み
	public boolean started = false;
	public int pageCount;
	public boolean copiesSpecified = false;

	public PrintJob(Context context, int type) {
		super(type);
		this.context = context;
	}

	/**
	 * Returns 0 when a layout or the A4 fallback was applied to printer; otherwise returns the
	 * nonzero SDK status.
	 */
	public int computeLayout(int imageWidth, int imageHeight) {

		int x = 300;
		int y = 300;
		// Border mode 2 flips this origin to -300,-300; only the Rollfit branch for non-roll paper
		// uses it.
		if (printer.border == 2) {
			x = -300;
			y = -300;
		}

		CNLFPrintsettings set = new CNLFPrintsettings();
		CNLFLayoutInformation out = new CNLFLayoutInformation();
		try { //Print SDK

			set.imagePixelWidth = imageWidth;
			set.imagePixelHeight = imageHeight;
			set.borderless = printer.border;

			//プリンタ用紙ロール種別
			switch(printer.inputBin){
				//カット紙
				case 37:
					set.inputbinType = CNLF_Define.CNLF_INPUTBIN_TYPE_CUT;
					break;
				//ロール紙
				case 39:
				case 40:
					set.inputbinType = CNLF_Define.CNLF_INPUTBIN_TYPE_ROLL;
					break;
				default:
					set.inputbinType = CNLF_Define.CNLF_INPUTBIN_TYPE_NONE;
			}

			if(printer.printMode == 61438){
				//Rollfit ロール紙
				if(printer.inputBin == 39
						||printer.inputBin == 40){
					set.paperSizeType = CNLF_Define.CNLF_PAPERSIZE_TYPE_ROLLFIT;
					// timestamp carries the loaded roll width that the factory read from the
					// printer status.
					set.rollPaperWidth = printer.timestamp;
				}else{
					//Rollfitの 用紙サイズ選択 且つ ロールじゃなければA4で
					printer.paperSize = 4;
					printer.customWidth = 0;
					printer.customHeight = 0;
					// Rollfit on non-roll paper skips the SDK and returns 0 after fixing A4 with a
					// 20400 by 29100 area.
					printer.setPositionAndAngle(x, y, 20400, 29100);
					return 0; //ここで終了
				}
			}else if(printer.printMode == 61439){
				//Actual
				set.paperSizeType = CNLF_Define.CNLF_PAPERSIZE_TYPE_ACTUAL;
			}else{
				//普通の標準印刷
				set.paperSizeType = CNLF_Define.CNLF_PAPERSIZE_TYPE_FIXED;
				set.paperSize = printer.paperSize;
			}

			set.rotateManual = printer.imageRotation;
			set.autoRotateSet = printer.enabled;

			set.customPaperHeightMin = this.heightMin;
			set.customPaperHeightMax = this.heightMax;
			set.customPaperWidthMin = this.widthMin;
			set.customPaperWidthMax = this.widthMax;

			//計算開始
			int status;
			try {
				//画像レイアウトを計算
				status = CNLFCalcLayoutInformation.WrapperCNLFCalcLayoutInformation(set, out);
				CNLFCalcLayoutInformation.calcStatus = status;
			} catch (UnsatisfiedLinkError e) { //UnsatisfiedLinkError(JNI)
				//「System.loadLibrary();」の記述漏れ。 or JNIフォルダなし
				throw new CLSS_Exception("load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)");
			} catch (Exception e2) {
				//Calcdll以外のexception
				throw new CLSS_Exception(e2.toString());
			}

			// レイアウト計算結果以外なら
			if(status != 0){
				// Nothing has been written to printer yet, so a failed calculation leaves its
				// earlier settings.
				return status;
			}

			// For Rollfit with rotate 3, the paper height is raised to at least printer.jobId and
			// the area height is recomputed with equal margins; e.g. jobId 50000 and printAreaLeft
			// 300 give height 50000 and area 49400.
			if (out.rollfit == 1) {
				if (out.rotate == 3) {
					if (printer.jobId > out.customPaperHeight) {
						out.customPaperHeight = printer.jobId;
						out.printAreaHeight = out.customPaperHeight - (2 * out.printAreaLeft);
					}
				}
			}

			// 用紙サイズをセット
			printer.paperSize = out.paperSize;

			//プリンタドライバへ値渡し
			if(out.customPaperWidth <= Integer.MAX_VALUE && out.customPaperHeight <= Integer.MAX_VALUE ){
				// Values above Integer.MAX_VALUE are not cast; both sizes then keep their earlier
				// values.
				printer.customWidth = (int)out.customPaperWidth;
				printer.customHeight = (int)out.customPaperHeight;
			}

			if (out.printAreaWidth <= Integer.MAX_VALUE && out.printAreaHeight <= Integer.MAX_VALUE){
				printer.setPositionAndAngle(out.printAreaLeft,
										out.printAreaTop, 
										(int)out.printAreaWidth,
										(int)out.printAreaHeight);	
			}
			

			printer.fitToPage = out.fitpage;
			printer.duplexMode = out.rotate;

			printer.rollFitResolution = out.rollfit;
			printer.paperOrientation = out.paperOrient;

			return 0;
		} catch (CLSS_Exception e1) {
			// 計算できない場合はA4の既定レイアウト
			printer.paperSize = 4;
			printer.customWidth = 0;
			printer.customHeight = 0;
			// Any CLSS_Exception, including a missing native library, falls back to A4 with a
			// fixed 300,300 origin and a custom size of 0.
			printer.setPositionAndAngle(300, 300, 20400, 29100);
		}// try

		return 0;
	}

	@Override
	public int getKind() {
		// Before execute there is no task, so the getters return 0, 1 and null.
		if (task != null) {
			return task.getKind();
		}
		return 0;
	}

	@Override
	public int getCount() {
		if (task != null) {
			return task.getCount();
		}
		return 1;
	}

	@Override
	public String getName() {
		if (task != null) {
			return task.name;
		}
		return null;
	}

	@Override
	public int execute(JobHandle handle) {
		// started is set before the checks, so even a refused start makes a second call throw.
		if(!started) {
			started = true;
			task = new PrintTask(this);

			task.entries = task.job.entries;

			// 他の印刷タスクが動作中なら失敗
			if(task.getCount() != 1 || !PrintTask.running.compareAndSet(false, true)) {
				// The count check runs first, so a task whose count is not 1 fails without
				// claiming running.
				return -1;
			}
			task.handle = handle;
			task.new Worker().start();
			return 0;
		}
		throw new IllegalStateException("this method can be invoked only once");
	}

	@Override
	public int getPriority() {
		// Both flags are set before notifying, so a thread waiting on task.lock sees them when it
		// wakes; returns -1 before execute.
		if (task != null) {
			task.cancelRequested = true;
			task.stopRequested = true;
			synchronized (task.lock) {
				task.lock.notify();
			}
			return 0;
		}
		return -1;
	}
}
