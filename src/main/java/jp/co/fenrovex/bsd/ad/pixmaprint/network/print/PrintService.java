/*
 * Runs a bound Android service that turns images, or pages rendered from a PDF, into a print job
 * and reports progress as local broadcasts. startPrint may first render and trim PDF pages through
 * PdfRenderer, using a TrimmingBox or margins from computeMargins. It then builds one JobRequest
 * per image, starts an ImageWriterThread to write trimmed or converted copies to temp URIs,
 * resolves the printer's address, and executes a job from the first JobRegistry factory that
 * accepts the inputs. A JobHandle maps job states to service status codes sent through
 * notifyStatus, while cancelPrint and onRenderFinished set the flags startPrint checks between
 * steps.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.print;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.print.render.PdfRenderer;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterListener;
import app.gallery.bitmap.ExifWriter;
import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.ImageUtils;
import bitmap.decode.RegionBitmapDecoder;
import bitmap.decode.UriBitmapLoader;
import app.print.image.ImageUtil;
import app.print.settings.PrintSettings;
import print.settings2.IjPrinter;
import app.printer.session.AutoPrintConfig;
import app.printer.job.PrintJobList;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import job.BaseJob;
import job.JobBatch;
import job.JobHandle;
import job.JobRegistry;
import job.JobRequest;
import app.device.network.ConnectionTypeHelper;
import app.storage.AppPaths;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.android.genie.TrimmingBox;
import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrintService extends Service implements PdfRenderer.RenderCallback
{
	/**
	 * Fallback margins in hundredths of a millimetre, in the same four-entry order as the
	 * printer-reported marginBorder and marginDuplex arrays; computeMargins uses the Small and
	 * Large pairs for same-size-config printers, choosing by sizeValue 4 or 1.
	 */
	public static final int [] marginsBorderSmall   = { 300, 340, 500, 340 };
	public static final int [] marginsDuplexSmall   = { 500, 340, 500, 340 };

	public static final int [] marginsBorderLarge   = { 300, 640, 500, 630 };
	public static final int [] marginsDuplexLarge   = { 500, 640, 500, 630 };

	/**
	 * Used for printers without same-size config, where computeMargins chooses marginsDuplexWide
	 * for sizeValue 1 and marginsBorderWide for sizeValue 4 regardless of the duplex flag.
	 */
	public static final int [] marginsBorderWide    = { 300,  340, 1670, 340 };
	public static final int [] marginsDuplexWide    = { 300,  640, 1670, 630 };

	/**
	 * Writes each item's printable copy to its tempUri on a background thread while startPrint
	 * continues with address lookup and job creation; for each item it then sets the matching
	 * JobRequest's cancelled flag, on success and failure alike.
	 */
	public static class ImageWriterThread extends Thread
	{
		/**
		 * Read once before each item, so setting it stops the loop before the next item, never
		 * partway through one.
		 */
		public boolean cancelled;
		public ContentResolver resolver;
		public Context context;
		/**
		 * startPrint passes its encrypted flag here; when true, format 1 items are not re-saved
		 * and count as done.
		 */
		public final boolean keepFormat;
		public List<JobRequest> printPages;
		public List<ImageItem> imageData;
		public WriteListener listener;

		public interface WriteListener
		{
			void onWriteFailed(int index);
		}

		/**
		 * Index i of imageData must match index i of printPages; a null resolver or imageData, or
		 * lists of different sizes, throw IllegalArgumentException.
		 */
		public ImageWriterThread(ContentResolver resolver,
						  List<JobRequest> printPages,
						  List<ImageItem> imageData,
						  boolean keepFormat,
						  WriteListener listener
						  )
		{
			if (resolver == null
					|| imageData == null
					|| printPages.size() != imageData.size())
				throw new IllegalArgumentException(
							"there is invalid argument(s)");
			this.resolver = resolver;
			this.printPages = printPages;
			this.imageData = imageData;
			this.keepFormat = keepFormat;
			this.listener = listener;
			// The application context is used so the blank-page asset can be opened without a
			// caller's context.
			this.context = MyApplication.getAppContext();
		}

		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			ExifWriter writer = new ExifWriter(resolver);
			// Walks from the last index down to 0, checking cancelled before each item.
			for (int i = printPages.size() - 1; i >= 0 && !cancelled; -- i)
			{
				ImageItem item = imageData.get(i);
				boolean done = false;
				
				// Trimmed items are re-decoded from the source uri, reading only the trim region
				// limited by maxSize and fitExact, then saved at quality 100 to tempUri.
				if (item.trimmed)
				{
					// Since trimmed is already true, this throws only when trimBounds is null.
					if (!(item.trimmed && item.trimBounds != null))
					{
						throw new IllegalArgumentException(
								"Invalid ImageData to write trimmed file.");
					}
						
					Rect r = new Rect();
					// roundOut floors left and top and ceils right and bottom, so bounds 10.2,
					// 5.7, 99.1, 80.0 become the pixel rect 10, 5, 100, 80.
					item.trimBounds.roundOut(r);
					
					UriBitmapLoader loader = new UriBitmapLoader(
							writer.resolver, item.uri);
					Bitmap bmp = loader.produceHighPriority(
							new RegionBitmapDecoder(
									loader, r, item.maxSize, item.fitExact));
					
					// A null bitmap leaves done false and falls through to the blank-page path.
					if (bmp != null)
					{
						try
						{
							ImageUtils.saveBitmap(
									writer.resolver, item.tempUri, bmp, 100);
							done = true;
						}
						catch (Exception e)
						{
							// The exception is dropped; done stays false, so a blank page replaces
							// this item.
							e.toString();
						}
					}
				}
				else if (item.format == 1 && !keepFormat)
				{
					// Format 1 items are re-saved by ExifWriter; the sanitized file name is
					// recorded under ChangeImgFormat, and on failure also under
					// ChangeImgFormatError before initStorage is called.
					done = writer.saveBitmap(item);
					String fileName = SettingsStore.getSanitizedFileName(
							resolver, item.uri);
					SettingsStore store = SettingsStore.getInstance();
					store.putTypedString("ChangeImgFormat",
							fileName, 1);
					if (!done)
					{
						store.putTypedString(
								"ChangeImgFormatError",
								fileName, 1);
						store.initStorage();
					}
				}
				else
				{
					// Items that are neither trimmed nor format 1 need no copy.
					done = true;
				}
				
				if (done)
				{
					printPages.get(i).cancelled.set(true);
				}
				else
				{
					// Writing the image failed: put a blank page in its place.
					InputStream is = null;
					try
					{
						is = context.getAssets().open(
								"images/white_page.jpg");
						// Any failure here is ignored, so tempUri may stay unwritten while the
						// page is still reported through the listener.
						ImageUtil.writeStreamToUri(resolver, is,
								item.tempUri);
					}
					catch (Exception e)
					{
						/* nop */
					}
					finally
					{
						try
						{
							if (is != null)
							{
								is.close();
							}
						}
						catch (IOException e)
						{
							/* nop */
						}
					}
					printPages.get(i).cancelled.set(true);
					// The listener must be non-null here; startPrint's listener adds the index to
					// completedIndexes.
					listener.onWriteFailed(i);
				}
			}
		}
	}

	/**
	 * Hands same-process clients the service instance so they can call startPrint and cancelPrint
	 * directly.
	 */
	public class LocalBinder extends Binder
	{
		public PrintService getService()
		{
			return PrintService.this;
		}
	}

	public final IBinder binder = new LocalBinder();
	public LocalBroadcastManager broadcastManager;
	
	/**
	 * Set by cancelPrint; startPrint checks it after building requests and again after creating
	 * the job.
	 */
	public boolean cancelled;
	/**
	 * Set by onRenderFinished; startPrint checks it only after collecting rendered pages.
	 */
	public boolean finishRequested;
	/**
	 * False while the address lookup runs and true once it succeeds; unrelated to startPrint's
	 * parameter of the same name.
	 */
	public boolean ipResolved;

	/**
	 * Written under the service lock by notifyStatus and the job handle.
	 */
	public int status;
	public String supportCode;
	public int printedSheets;

	/**
	 * Filled from the writer thread with indexes whose copy failed.
	 */
	@NonNull
	public final List<Integer> completedIndexes
			= new ArrayList<Integer>();
	
	public BaseJob currentJob;

	public PdfRenderer pdfProcessor;
	
	/**
	 * Scales by value / 1000 * resolution; scaleToDots(118, 300) = round(35.4) = 35.
	 */
	public static int scaleToDots(float mm, int resolution)
	{
		return Math.round(mm / 1000 * resolution);
	}
	
	/**
	 * Returns four margins in dots at 300 dpi; printer margins for the current document paper size
	 * come first, duplex ones only when duplex is set and their first entry is nonzero. Fallback
	 * tables accept sizeValue 1 or 4 only; any other value throws IllegalStateException, which
	 * startPrint turns into -1.
	 */
	public int [] computeMargins(
			IjCsPrinterExtension printer, int sizeValue, boolean duplex)
	{
		int [] margins = { 0, 0, 0, 0 };
		List<CLSSPaperSizeInfo> paperList =
				printer.getAvailablePrintSizeDetails();
		for (CLSSPaperSizeInfo p : paperList)
		{
			if (p.papersizeID == printer.getDocPrintPaperSize())
			{
				margins = duplex && p.marginDuplex[0] != 0
						? p.marginDuplex
						: p.marginBorder;
				break;
			}
		}
		
		// Only the first entry is tested, so any zero there selects the fallback tables.
		if (margins[0] == 0)
		{
			// The printer reported no margins: fall back to fixed values.
			if (CLSSUtility.isSamesizeConfigSupportPrinter(
					printer.getModelName()))
			{
				if (sizeValue == 1)
				{
					margins = duplex
							? marginsDuplexLarge
							: marginsBorderLarge;
				}
				else if (sizeValue == 4)
				{
					margins = duplex
							? marginsDuplexSmall
							: marginsBorderSmall;
				}
				else
				{
					throw new IllegalStateException(
							"Unexpected size value: " + sizeValue);
				}
			}
			else
			{
				if (sizeValue == 1)
				{
					margins = marginsDuplexWide;
				}
				else if (sizeValue == 4)
				{
					margins = marginsBorderWide;
				}
				else
				{
					throw new IllegalStateException(
							"Unexpected size value: " + sizeValue);
				}
			}
		}
		
		int [] result = { 0, 0, 0, 0 };
		
		// hundredths of a millimetre -> dots at 300 dpi
		for (int i = 0; i < margins.length; i++)
		{
			// For example 300 becomes round(35.43) + 1 = 36, 640 becomes 76 + 1 = 77, and 1670
			// becomes 197 + 1 = 198.
			result[i] = Math.round(margins[i] / 25.4f / 100 * 300) + 1;
		}
		
		return result;
	}

	/**
	 * Shares its lock with the job handle, so each broadcast carries a matching status and support
	 * code; the manager is fetched lazily in case startPrint has not set it.
	 */
	public final void notifyStatus(int status)
	{
		synchronized (this)
		{
			this.status = status;
			Intent intent = new Intent("action.print_service.notify_status");
			intent.putExtra("extra.status", this.status);
			intent.putExtra("extra.support_code", this.supportCode);
			LocalBroadcastManager manager = this.broadcastManager;
			if (manager == null)
			{
				manager = this.broadcastManager
						= LocalBroadcastManager.getInstance(
								getApplicationContext());
			}
			manager.sendBroadcast(intent);
		}
	}

	/**
	 * Returns 0 once the job has the handle and -1 on any failure; most failures broadcast a
	 * status first, but margin errors and an unrendered PDF return -1 without one.
	 */
	public int startPrint(
			PrinterDevice printer,
			PrinterListener settings,
			List<ImageItem> imageData,
			String password,
			boolean autoPrint,
			Uri pdfUri,
			int startIndex,
			int endIndex,
			boolean ipResolved,
			String fileName
			)
	{
		// A null or empty password means the images are read unencrypted.
		final boolean encrypted = (password != null && !password.equals(""));
		broadcastManager = LocalBroadcastManager.getInstance(
				getApplicationContext());
		
		JobRequest.L3StreamProvider provider = null;
		if (encrypted)
		{
			// Attached to each request when a password is given: decrypts with RC4 keyed from the
			// request's tag, wrapping the stream in a BufferedInputStream unless it already is
			// one, and returns null if the cipher cannot be set up.
			provider = new JobRequest.L3StreamProvider()
					{
						@Override
						public CipherInputStream openDecryptedStream(
							InputStream stream, JobRequest request)
						{
							// The password comes from the request's tag, set later in the request
							// loop.
							final String pwd = request.tag;
							
							Cipher cipher = null;
							boolean error = false;
							try
							{
								cipher = Cipher.getInstance("ARC4");
								cipher.init(Cipher.DECRYPT_MODE,
										new SecretKeySpec(
												ImageUtil.toKeyBytes(pwd), "RC4"));
							}
							catch (Throwable e)
							{
								error = true;
							}
							
							CipherInputStream cipherInput = null;
							if (!error)
							{
								BufferedInputStream bstream = (!(stream
										instanceof BufferedInputStream))
										? new BufferedInputStream(stream)
										: (BufferedInputStream)stream;
								cipherInput = new CipherInputStream(bstream,
										cipher);
							}
							
							return cipherInput;
						}
					};
		}
		
		boolean trimmingRequired = false;
		
		TrimmingBox trim = null;
		if (printer instanceof IjPrinter)
		{
			if (settings instanceof print.settings2.PrintSettings)
			{
				int psize = ((print.settings2.PrintSettings)settings)
									   .paperSize;
				
				// For an IjPrinter with this paper size value, each edge is trimmed by
				// scaleToDots(118, 300) = 35 dots.
				if (psize == 61439)
				{
					trim      = new TrimmingBox(
									scaleToDots(118, 300),
									scaleToDots(118, 300),
									scaleToDots(118, 300),
									scaleToDots(118, 300));
					trimmingRequired = true;
				}
			}
		}
		
		int []imagesize = null;
		if ((printer instanceof IjCsPrinterExtension))
		{
			if (settings instanceof PrintSettings
					&& ((PrintSettings)settings).sameSize == 1)
			{
				try
				{
					// Duplex is true whenever the setting is anything other than 1.
					boolean duplex =
							((PrintSettings)settings).duplex != 1;
					
					imagesize = computeMargins(((IjCsPrinterExtension)printer),
							((PrintSettings)settings).paperSize, duplex);
					
					trimmingRequired = true;
				}
				catch (Exception e)
				{
					return -1;
				}
			}
		}
		
		// Renders the PDF into a new timestamp-named folder under AppPaths.baseDir: IjPrinter gets
		// a single page with the trim box, other printers get every page fitted to the computed
		// margins.
		if (trimmingRequired)
		{
			pdfProcessor = new PdfRenderer(this);
			
			boolean rendered = false;
			try
			{
				pdfProcessor.openPdfWithTrimming(getContentResolver(),
						pdfUri, fileName, trim);
				
				String tempDir = AppPaths.baseDir + "/" + System.currentTimeMillis();
				ImageUtil.createDirectoryPath(tempDir, false);
				
				int result;
				if (printer instanceof IjPrinter)
				{
					result = pdfProcessor.renderSinglePage(
							getApplicationContext(),
							tempDir);
				}
				else
				{
					result = pdfProcessor.renderAllPages(
							getApplicationContext(),
							tempDir, imagesize);
				}
				
				List resultUris = pdfProcessor.resultUris;
				// Success needs result 0 and at least one rendered uri; anything else falls to the
				// logging path below.
				if (result == 0
						&& resultUris != null && resultUris.size() != 0)
				{
					for (ImageItem item : imageData)
					{
						item.release();
					}
					
					List<ImageItem> newImageDataList = new ArrayList<ImageItem>();
					
					// i counts only kept pages and indexes the old imageData for fitExact; with
					// startIndex 2, endIndex 3 and five rendered pages, pages 2 and 3 are kept and
					// take fitExact from old items 0 and 1. When both indexes are -1, every page
					// is kept.
					for (int imageIndex = 0, i = 0;
							imageIndex < resultUris.size(); imageIndex++)
					{
						Uri sourceUri = (Uri) resultUris.get(imageIndex);
						ImageItem src = new ImageItem(sourceUri);
						
						if (!(startIndex == -1 && endIndex == -1)
								&& (imageIndex < startIndex
										|| endIndex < imageIndex))
						{
							src.release();
							continue;
						}

						src.fitExact = imageData.get(i++).fitExact;
						newImageDataList.add(src);
					}
					
					// The render callback may have set this; the rendered list is then dropped
					// with status 10.
					if (finishRequested)
					{
						notifyStatus(10);
						return -1;
					}
					
					imageData = newImageDataList;
					rendered = true;
				}
				else
				{
					notifyStatus(15);
					status = 15;
				}
			}
			catch (PDFException e1)
			{
				notifyStatus(10);
				return -1;
			}
			
			// Logs the model name, the four trim offsets or margins, and whether fileName was
			// given, or "Trimming Param is null" when neither is set, then fails with -1.
			if (!rendered)
			{
				String ssValue = "Trimming Param is null";
				if (trim != null)
				{
					try
					{
						ssValue =
						new StringBuilder()
								.append(printer.getModelName())
								.append("_")
								.append(trim.getOffsetLeft())
								.append("_")
								.append(trim.getOffsetRight())
								.append("_")
								.append(trim.getOffsetTop())
								.append("_")
								.append(trim.getOffsetBottom())
								.append("_")
								.append(fileName != null)
								.toString()
								;
					}
					catch (Exception e)
					{
						return -1;
					}
				}
				else if (imagesize != null)
				{
					try
					{
						ssValue =
						new StringBuilder()
								.append(printer.getModelName())
								.append("_")
								.append(imagesize[0])
								.append("_")
								.append(imagesize[1])
								.append("_")
								.append(imagesize[2])
								.append("_")
								.append(imagesize[3])
								.append("_")
								.append(fileName != null)
								.toString()
								;
					}
					catch (Exception e)
					{
						return -1;
					}
				}
				
				try
				{
					AnalyticsTracker.getInstance().logEvent(
							"TrimmingForSamesizeParamCheck", ssValue, 1L);
				}
				catch (Exception e)
				{
					// ignored
				}
				return -1;
			}
		}
		
		boolean fitExactRequired = false;
		
		ContentResolver resolver = getContentResolver();
		List<JobRequest> printPages = new ArrayList<JobRequest>();
		// Trimmed, fitExact, or unencrypted format 1 items print from tempUri, which the writer
		// thread fills; all others print straight from their original uri.
		for (ImageItem data : imageData)
		{
			data.load(resolver);
			
			if (data.trimmed
				|| data.fitExact
				|| (data.format == 1 && !encrypted))
			{
				fitExactRequired = true;
				JobRequest page = new JobRequest(data.tempUri, false);

				if (!data.trimmed)
				{
					// Untrimmed items get bounds computed here so the writer decodes their trim
					// region.
					data.setTrimmed(true);
					data.trimBounds = data.computeTrimBounds(getApplicationContext());
				}
				
				printPages.add(page);
			}
			else
			{
				printPages.add(new JobRequest(data.uri));
			}

			if (encrypted)
			{
				if (password == null || provider == null)
				{
					throw new IllegalArgumentException(
							"password and provider cannot be null");
				}
				// The password and decrypting provider go on the request just added for this item.
				JobRequest page = printPages.get(printPages.size() - 1);
				page.tag = password;
				page.listener = provider;
			}
		}
		
		if (cancelled)
		{
			notifyStatus(12);
			return -1;
		}

		Thread writer = null;
		// The writer starts only when some request reads from a tempUri.
		if (fitExactRequired)
		{
			writer = new ImageWriterThread(
				resolver, printPages, imageData, encrypted,
				new ImageWriterThread.WriteListener()
					{
						@Override
						public void onWriteFailed(int index)
						{
							completedIndexes.add(index);
						}
					});
			writer.start();
		}
		
		this.ipResolved = false;

		boolean lookup = true;
		// Lookup is skipped only when the caller reports the address resolved and the printer
		// already has one.
		if (ipResolved)
		{
			String ourHost = printer.getIpAddress();
			if (ourHost != null)
			{
				lookup = false;
			}
		}

		if (lookup)
		{
			String connectAddr;
			// CONNECTION_TYPE_WFD printers are reached through their own address converted by
			// ConnectionTypeHelper; others use the device's broadcast address.
			if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD)
			{
				connectAddr = printer.getIpAddress();
				connectAddr = ConnectionTypeHelper.toConnectAddress(connectAddr);
			}
			else
			{
				connectAddr = ImageUtil.getBroadcastAddress(
										PrintService.this);
			}
			
			int lookupCode =
					printer.updateIpAddress(connectAddr);
			// A nonzero lookup code broadcasts 11 and stops the writer before returning.
			if (lookupCode != 0)
			{
				notifyStatus(11);
				if (writer != null)
				{
					((ImageWriterThread)writer).cancelled = true;
				}

				return -1;
			}
		}

		this.ipResolved = true;
		broadcastManager.sendBroadcast(
				new Intent("action.print_service.notify_ip_resolved"));
		
		JobRegistry jobs = new JobRegistry(getApplicationContext());
		
		JobBatch pageList = null;
		boolean csPrinter = printer instanceof IjCsPrinterExtension;
		boolean ijPrinter = printer instanceof IjPrinter;
		// The batch type follows the printer class; a printer of neither class leaves pageList
		// null for the factories to judge.
		if (csPrinter)
		{
			AutoPrintConfig csPageList = new AutoPrintConfig(printPages);
			csPageList.autoPrint = autoPrint;
			pageList = csPageList;
		}
		else if (ijPrinter)
		{
			pageList = new PrintJobList(printPages);
		}

		// Job ids come from a shared counter incremented atomically.
		final int jobId = JobRegistry.sequence.addAndGet(1);
		BaseJob job = null;

		// Factory order matters: the first one whose canHandle accepts wins.
		for (JobRegistry.JobFactory factory : JobRegistry.factories)
		{
			if (factory.canHandle(printer, settings, pageList))
			{
				job = factory.create(jobs.context, jobId, printer, settings, pageList, 2000);

				break;
			}
		}

		// Stored before the cancel check so cancelPrint can reach the job.
		currentJob = job;

		if (cancelled)
		{
			if (writer != null)
			{
				((ImageWriterThread)writer).cancelled = true;
			}

			notifyStatus(12);
			return -1;
		}
		
		if (job == null)
		{
			if (writer != null)
			{
				((ImageWriterThread)writer).cancelled = true;
			}

			notifyStatus(10);
			return -1;
		}

		// Maps job status codes to service codes, using the job's kind for 6 and 7; unknown values
		// throw. It broadcasts only when the code changes or the support code, taken from the job
		// name, changes and is non-null, so a move from job status 2 to 4 (both 3) is silent
		// unless the name differs.
		JobHandle handle = new JobHandle()
				{
					@Override
					public void onStatusChanged(int status)
					{
						synchronized (PrintService.this)
						{
							int oStatus = PrintService.this.status;
							String oSupportCode = PrintService.this.supportCode;
							PrintService.this.supportCode =
									currentJob.getName();
							
							switch (status)
							{
								case 1:
									PrintService.this.status = 1;
									break;
									
								case 2:
									PrintService.this.status = 3;
									break;
									
								case 3:
									PrintService.this.status = 4;
									break;
									
								case 4:
									PrintService.this.status = 3;
									break;
									
								case 5:
									PrintService.this.status = 12;
									break;
									
								case 6:
								case 7:
									switch (currentJob.getKind())
									{
										case 1:
											PrintService.this.status = 6;
											break;
										case 2:
											PrintService.this.status = 7;
											break;
										case 3:
											PrintService.this.status = 8;
											break;
										case 4:
											PrintService.this.status = 9;
											break;
										case 5:
											PrintService.this.status = 13;
											break;
										case 6:
											PrintService.this.status = 11;
											break;
										case 7:
										case 8:
											PrintService.this.status = 10;
											break;
										case 9:
											PrintService.this.status = 16;
											break;
										default:
											throw new IllegalStateException(
													"Unknown error");
									}
									break;

								default:
									throw new IllegalStateException(
											"Unknown status");
							}

							if (PrintService.this.status != oStatus
										|| (PrintService.this.supportCode != null
												&& !PrintService.this.supportCode
														.equals(oSupportCode)))
							{
								notifyStatus(PrintService.this.status);
							}
						}
					}

					/**
					 * Reports the number of sheets sent so far.
					 */
					@Override
					public void onSheetsPrinted(int numSheets)
					{
						// Broadcasts on every call, even if the count has not changed.
						printedSheets = numSheets;
						Intent intent =
								new Intent("action.print_service.notify_sheets");
						intent.putExtra("extra.num_printed_sheets",
								printedSheets);
						broadcastManager.sendBroadcast(intent);
					}
				};
				
		job.execute(handle);
		
		return 0;
	}

	/*
	 *  Cancels the print job.
	 */
	public int cancelPrint()
	{
		// startPrint sees this only at its two checks.
		cancelled = true;

		if (currentJob != null)
		{
			// With a job present, 12 is broadcast only when getCount returns 7; the job's
			// getPriority value is returned.
			if (currentJob.getCount() == 7)
			{
				notifyStatus(12);
			}
			return currentJob.getPriority();
		}

		notifyStatus(12);
		return -1;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		// When a job exists, getPriority is called on it before the service is torn down.
		if (currentJob != null)
		{
			currentJob.getPriority();
		}
		
		super.onDestroy();
	}

	/**
	 * Per-page progress produces no broadcast.
	 */
	@Override
	public void onPageRendered(int progress, int pageCount)
	{
	}

	@Override
	public void onRenderFinished()
	{
		// startPrint reads this after rendering and abandons the print with status 10.
		finishRequested = true;
	}

	/**
	 * Render progress is not forwarded to clients.
	 */
	@Override
	public void onRenderProgress(int progress, int pageCount)
	{
	}
}
