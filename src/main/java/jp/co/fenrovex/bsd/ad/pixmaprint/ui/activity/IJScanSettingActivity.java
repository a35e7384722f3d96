/*
 * Shows the current printer's scan settings as a list and lets the user change each one through a
 * single-choice dialog. onCreate reads ScanParams from the intent to get simpleMode, checks
 * storage, and takes the printer extension from a PrinterRegistry with online left false. onResume
 * rebuilds the list from that extension, choosing rows by its scanner type. A row click opens the
 * dialog whose id equals the row id, and each dialog writes the pick back into the extension,
 * stores it, and updates the subtitle at the same index. Row order, dialog ids 0 to 5 and subtitle
 * indices must therefore stay in step.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.print.context.PrinterHelper;
import app.menu.ScanParams;
import app.print.image.ImageUtil;
import app.print.image.LabelListAdapter;
import app.printer.core.PrinterRegistry;
import app.printer.dialog.AlertDialogBuilder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class IJScanSettingActivity extends ToolbarActivity {

	/**
	 * Holds every scan value shown and edited here. It is null until onCreate passes the storage
	 * check, and onResume closes the screen while it is null.
	 */
	public IjCsPrinterExtension printerExtension;
	/**
	 * Chooses between applyExtension and save in each dialog handler; onCreate sets it false and
	 * also passes it to getPrinter.
	 */
	public boolean online;

	/**
	 * Set by the first finish call so later calls return early and super.finish runs once;
	 * onResume also checks it to skip rebuilding the list.
	 */
	public boolean finishing = false;
	/**
	 * Replaced on each onResume; dialog handlers update its subtitles by row index, so they rely
	 * on the adapter built by the latest resume.
	 */
	public LabelListAdapter settingsAdapter;
	public PrinterRegistry scanHelper;
	/**
	 * Copied from ScanParams; when true, a click on row 0 opens no format dialog.
	 */
	public boolean simpleMode;

	/**
	 * The back key is consumed for any event action and closes the screen. A press yields both a
	 * down and an up event, and the finishing flag keeps the second one from calling super.finish
	 * again. A null event is reported as unhandled without reaching super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event == null) {
			return false;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Any call after the first, whether from the back key, a dialog button or onResume, returns
	 * without effect.
	 */
	@Override
	public void finish() {
		if (finishing) {
			return;
		}
		finishing = true;
		super.finish();
	}

	/**
	 * Requests a 32-bit RGBA surface format for the window once it is attached, after super has
	 * run.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		android.view.Window window = getWindow();
		window.setFormat(android.graphics.PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lilac_scan_setting);
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.scanToolbar_titel);
		setSupportActionBar(toolbar);
		TextView adfTitle = (TextView) this
				.findViewById(R.id.adfLayout_title);
		TextView marginText = (TextView) this.findViewById(R.id.textMargin);
		// Both views stay hidden for the whole life of this screen; nothing here shows them again.
		adfTitle.setVisibility(View.GONE);
		marginText.setVisibility(View.GONE);

		this.online = false;

		ScanParams scanParam = null;
		// A missing extra, or one that is not a ScanParams, falls back to a default ScanParams, so
		// simpleMode then takes that object's default value.
		Parcelable lastParameter = getIntent().getParcelableExtra("params.SCAN");
		if (lastParameter instanceof ScanParams) {
			scanParam = (ScanParams) lastParameter;
		} else {
			scanParam = new ScanParams();

		}
		simpleMode = scanParam.simpleMode;

		// On failure, dialog 6 is requested and setup stops, leaving scanHelper and
		// printerExtension null; onResume then finishes the screen because the extension is null.
		if (!ImageUtil.ensureStorageDirs(this)) {
			showDialog(6);
			return;
		}

		scanHelper = new PrinterRegistry(this);
		// online was set false just above, so getPrinter receives false from this screen.
		printerExtension = scanHelper.getPrinter(this.online);

	}

	/**
	 * Builds the dialog for a managed id: ids 0 to 5 are the setting pickers, 6 is the storage
	 * error, and 100 and 101 are closing messages. Any other id keeps the value returned by
	 * super.onCreateDialog.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dlg = super.onCreateDialog(id);
		ListView listView;

		switch (id)
		{
		case 0:
			AnalyticsTracker.trackScreen("ScanAction");
			AlertDialog.Builder dialogSformat = new AlertDialogBuilder(this);
			// The stored format value is used directly as the checked index into list_sformat, and
			// the tapped index is stored back, so stored values and array order must match. For
			// example, picking the third entry stores 2, and the subtitle label is then read back
			// through getScanFormat.
			dialogSformat.setSingleChoiceItems(ImageUtil.getStringArrayResource(this,
					"list_sformat"), this.printerExtension.getScanFormat(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IJScanSettingActivity.this.printerExtension
							.setScanFormat(which);

							// With online false, as onCreate sets it, the change is saved through
							// save.
							if(IJScanSettingActivity.this.online) {
								networkComponents.printerManager
										.applyExtension(IJScanSettingActivity.this.printerExtension);
							} else {
								networkComponents
										.save(IJScanSettingActivity.this.printerExtension);
							}

							// Index 0 matches row 0 built in onResume; the adapter is notified so
							// the list redraws the new label.
							IJScanSettingActivity.this.settingsAdapter.setSubtitle(0,
									ImageUtil
									.getSformatLabel(
											IJScanSettingActivity.this,
											IJScanSettingActivity.this.printerExtension
											.getScanFormat()));
							settingsAdapter.notifyDataSetChanged();

							// Closes the picker right after a pick; the Cancel button has a null
							// listener, so it only dismisses and leaves the extension unchanged.
							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.btn_cancel, null);

			AlertDialog sformatDialog = dialogSformat.create();
			listView = sformatDialog.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			dlg = sformatDialog;
			break;
		case 1:
			AnalyticsTracker.trackScreen("ScanSettingsDocumentType");
			AlertDialog.Builder dialogStype = new AlertDialogBuilder(this);
			// Same pattern as the format picker, using list_stype, the scan type value and row 1.
			dialogStype
			.setSingleChoiceItems(
					ImageUtil.getStringArrayResource(this, "list_stype"),
					this.printerExtension.getScanType(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IJScanSettingActivity.this.printerExtension
							.setScanType(which);

							if(IJScanSettingActivity.this.online) {
								networkComponents.printerManager
										.applyExtension(IJScanSettingActivity.this.printerExtension);
							} else {
								networkComponents
										.save(IJScanSettingActivity.this.printerExtension);
							}

							IJScanSettingActivity.this.settingsAdapter.setSubtitle(
									1,
									ImageUtil
									.getStypeLabel(
											IJScanSettingActivity.this,
											IJScanSettingActivity.this.printerExtension
											.getScanType()));
							settingsAdapter.notifyDataSetChanged();

							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.btn_cancel, null);

			AlertDialog stypeDialog = dialogStype.create();
			listView = stypeDialog.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			dlg = stypeDialog;
			break;
		case 2:
			AnalyticsTracker.trackScreen("ScanSettingsColorMode");
			AlertDialog.Builder dialogScolor = new AlertDialogBuilder(this);
			// Same pattern using list_scolor, the scan color value and row 2.
			dialogScolor.setSingleChoiceItems(ImageUtil.getStringArrayResource(this,
					"list_scolor"), this.printerExtension.getScanColor(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IJScanSettingActivity.this.printerExtension
							.setScanColor(which);

							if(IJScanSettingActivity.this.online) {
								networkComponents.printerManager
										.applyExtension(IJScanSettingActivity.this.printerExtension);
							} else {
								networkComponents
										.save(IJScanSettingActivity.this.printerExtension);
							}

							IJScanSettingActivity.this.settingsAdapter.setSubtitle(
									2,
									ImageUtil
									.getScolorLabel(
											IJScanSettingActivity.this,
											IJScanSettingActivity.this.printerExtension
											.getScanColor()));
							settingsAdapter.notifyDataSetChanged();

							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.btn_cancel, null);

			AlertDialog scolorDialog = dialogScolor.create();
			listView = scolorDialog.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			dlg = scolorDialog;
			break;
		case 3:
			AnalyticsTracker.trackScreen("ScanSettingsDocumentSizePlaten");
			AlertDialog.Builder dialogSsize = new AlertDialogBuilder(this);
			// Same pattern using list_ssize, the paper size for book and row 3.
			dialogSsize
			.setSingleChoiceItems(ImageUtil
					.getStringArrayResource(this, "list_ssize"),
					this.printerExtension.getScanPaperSizeForBook(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IJScanSettingActivity.this.printerExtension
							.setScanPaperSizeForBook(which);

							if(IJScanSettingActivity.this.online) {
								networkComponents.printerManager
										.applyExtension(IJScanSettingActivity.this.printerExtension);
							} else {
								networkComponents
										.save(IJScanSettingActivity.this.printerExtension);
							}

							IJScanSettingActivity.this.settingsAdapter.setSubtitle(
									3,
									ImageUtil
									.getSsizeLabel(
											IJScanSettingActivity.this,
											IJScanSettingActivity.this.printerExtension
											.getScanPaperSizeForBook()));
							settingsAdapter.notifyDataSetChanged();

							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.btn_cancel, null);

			AlertDialog ssizeDialog = dialogSsize.create();
			listView = ssizeDialog.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			dlg = ssizeDialog;
			break;
		case 4:
			AnalyticsTracker.trackScreen("ScanSettingsDocumentSizeADF");
			AlertDialog.Builder dialogSsizeAdf = new AlertDialogBuilder(this);
			// Same pattern using list_ssizeadf and row 4, a row that onResume adds only for
			// scanner types 2 and 3.
			dialogSsizeAdf
			.setSingleChoiceItems(ImageUtil
					.getStringArrayResource(this, "list_ssizeadf"),
					this.printerExtension.getScanPaperSizeForAdf(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IJScanSettingActivity.this.printerExtension
							.setScanPaperSizeForAdf(which);

							if(IJScanSettingActivity.this.online) {
								networkComponents.printerManager
										.applyExtension(IJScanSettingActivity.this.printerExtension);
							} else {
								networkComponents
										.save(IJScanSettingActivity.this.printerExtension);
							}

							IJScanSettingActivity.this.settingsAdapter.setSubtitle(
									4,
									ImageUtil
									.getSsizeAdfLabel(
											IJScanSettingActivity.this,
											IJScanSettingActivity.this.printerExtension
											.getScanPaperSizeForAdf()));
							settingsAdapter.notifyDataSetChanged();

							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.btn_cancel, null);

			AlertDialog ssizeAdfDialog = dialogSsizeAdf.create();
			listView = ssizeAdfDialog.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			dlg = ssizeAdfDialog;
			break;
		case 5:
			AnalyticsTracker.trackScreen("ScanSettingsDuplexScanning");
			AlertDialog.Builder dialogSduplex = new AlertDialogBuilder(this);
			// Same pattern using list_sduplex and row 5, a row added only for scanner type 3.
			dialogSduplex
			.setSingleChoiceItems(ImageUtil
					.getStringArrayResource(this, "list_sduplex"),
					this.printerExtension.getScanDuplex(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IJScanSettingActivity.this.printerExtension
							.setScanDuplex(which);

							if(IJScanSettingActivity.this.online) {
								networkComponents.printerManager
										.applyExtension(IJScanSettingActivity.this.printerExtension);
							} else {
								networkComponents
										.save(IJScanSettingActivity.this.printerExtension);
							}

							IJScanSettingActivity.this.settingsAdapter.setSubtitle(
									5,
									ImageUtil
									.getSduplexLabel(
											IJScanSettingActivity.this,
											IJScanSettingActivity.this.printerExtension
											.getScanDuplex()));
							settingsAdapter.notifyDataSetChanged();

							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.btn_cancel, null);

			AlertDialog sduplexDialog = dialogSduplex.create();
			listView = sduplexDialog.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			dlg = sduplexDialog;
			break;
		// Storage error requested by onCreate; pressing OK closes the screen.
		case 6:
			AlertDialog.Builder canNotScanDialogBuilder = new AlertDialogBuilder(
					this);
			canNotScanDialogBuilder.setTitle(R.string.txt_title_error);
			canNotScanDialogBuilder.setMessage(R.string.txt_error_can_not_scan);
			canNotScanDialogBuilder.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							IJScanSettingActivity.this.finish();
						}
					});
			dlg = canNotScanDialogBuilder.create();
			break;
		case 100:
			// The dismiss listener runs on every dismissal of this message, not only on a button
			// press, and each one sets RESULT_OK and closes the screen.
			dlg = PrinterHelper.createMessageDialog(this, getString(R.string.txt_title_caution),
					getString(R.string.scanner_hardware_has_something_wrong));
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					setResult(RESULT_OK, null);
					finish();
				}
			});
			break;
		case 101:
			AlertDialog.Builder builder = new AlertDialogBuilder(this);
			builder.setMessage(R.string.txt_msg_scanner_offline);
			// Only the OK button closes the screen here; dismissing the dialog by other means
			// leaves the screen open.
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK, null);
					finish();
				}
			});
			dlg = builder.create();
			break;
		}
		return dlg;
	}

	/**
	 * Removing the managed dialog while it is being prepared means the next showDialog for that id
	 * calls onCreateDialog again. The checked item then comes from the current extension value
	 * rather than the one seen at the first build. An IllegalArgumentException from removeDialog
	 * is caught and ignored.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			try {
				this.removeDialog(id);
			} catch (IllegalArgumentException e) {
				e.toString();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen view is tracked on every resume, even when the screen is finishing or about
		// to finish.
		AnalyticsTracker.trackScreen("ScanSettings");

		if (finishing) {
			return;
		}

		// Either case closes the screen before any list is built; isConnectionChanged comes from
		// the base class.
		if (this.printerExtension == null || this.isConnectionChanged()) {
			this.finish();
			return;
		}
		// A new adapter on each resume reads every value from the extension again.
		settingsAdapter = new LabelListAdapter(this, false);

		// Used as the label of every row under scanner type 0, in place of stored values.
		String noSet = getString(2131821002);
		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.color_mode_mono);

		// For example, type 1 gives rows 0 to 3, type 2 adds the ADF size as row 4, and type 3
		// also adds duplex as row 5. Type 0 gives four placeholder rows, and any other type leaves
		// the list empty.
		int scannerType = this.printerExtension.getScannerType();
		switch (scannerType) {
		case 1:

			if(!simpleMode) {
				settingsAdapter
				.addEntry(
						getString(R.string.txt_scanlist_docformat),
						ImageUtil
						.getSformatLabel(this,
								this.printerExtension
								.getScanFormat()));
			} else {
				settingsAdapter
				.addEntry(
						getString(R.string.txt_scanlist_docformat),
						ImageUtil
						.getSformatLabel(this,
								this.printerExtension
								.getScanFormat()));
			}

			settingsAdapter.addEntry(getString(R.string.txt_scanlist_doctype),
					ImageUtil.getStypeLabel(this,
							this.printerExtension.getScanType()));

			settingsAdapter.addEntry(getString(R.string.txt_scanlist_colormode),
					ImageUtil.getScolorLabel(this,
							this.printerExtension.getScanColor()));

			settingsAdapter.addEntry(
					getString(R.string.txt_scanlist_docsize_platen),
					ImageUtil.getSsizeLabel(this,
							this.printerExtension.getScanPaperSizeForBook()));

			break;
		case 0:

			if(!simpleMode) {
				settingsAdapter.addEntry(
						getString(R.string.txt_scanlist_docformat), noSet);
			} else {
				settingsAdapter.addEntry(
						getString(R.string.txt_scanlist_docformat), noSet);
			}

			settingsAdapter.addEntry(getString(R.string.txt_scanlist_doctype),
					noSet);

			settingsAdapter.addEntry(getString(R.string.txt_scanlist_colormode),
					noSet);

			settingsAdapter.addEntry(
					getString(R.string.txt_scanlist_docsize_platen), noSet);
			break;
		case 2:
		case 3:

			if(!simpleMode) {
				settingsAdapter
				.addEntry(
						getString(R.string.txt_scanlist_docformat),
						ImageUtil
						.getSformatLabel(this,
								this.printerExtension
								.getScanFormat()));
			} else {
				settingsAdapter
				.addEntry(
						getString(R.string.txt_scanlist_docformat),
						ImageUtil
						.getSformatLabel(this,
								this.printerExtension
								.getScanFormat()));
			}

			settingsAdapter.addEntry(getString(R.string.txt_scanlist_doctype),
					ImageUtil.getStypeLabel(this,
							this.printerExtension.getScanType()));

			settingsAdapter.addEntry(getString(R.string.txt_scanlist_colormode),
					ImageUtil.getScolorLabel(this,
							this.printerExtension.getScanColor()));

			settingsAdapter.addEntry(
					getString(R.string.txt_scanlist_docsize_platen),
					ImageUtil.getSsizeLabel(this,
							this.printerExtension.getScanPaperSizeForBook()));
			break;
		default:
			break;
		}

		// Appended after the four common rows so the ADF row lands at index 4, matching dialog 4
		// and setSubtitle(4).
		switch (scannerType) {
		case 2:
		case 3:
			settingsAdapter.addEntry(
					getString(R.string.txt_scanlist_docsize_adf), ImageUtil
					.getSsizeAdfLabel(this, this.printerExtension
							.getScanPaperSizeForAdf()));
			break;
		default:
			break;
		}

		switch (scannerType) {
		// Only type 3 reaches this, after the ADF row, so duplex sits at index 5.
		case 3:
			settingsAdapter.addEntry(
					getString(R.string.txt_scanlist_duplexscan), ImageUtil
					.getSduplexLabel(this, this.printerExtension
							.getScanDuplex()));
			break;
		default:
			break;

		}

		ListView listView = (ListView) findViewById(R.id.scanSettingsList);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.requestFocus();
		listView.setAdapter(settingsAdapter);
		// The row id, not the position, picks the dialog, and the scanner type is read again from
		// the extension on every click.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Scanner type 0 has no editable settings
				if(IJScanSettingActivity.this.printerExtension.getScannerType() == 0) {
					// Each row id from 0 to 5 requests dialog id 7 instead of a picker.
					switch ((int) id) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						IJScanSettingActivity.this.showDialog(7);
						break;
					default:
						break;

					}
					return;
				}

				switch ((int) id) {
				case 0:
					// In simple mode row 0 still shows its label, but tapping it does nothing.
					if(!IJScanSettingActivity.this.simpleMode) {
						IJScanSettingActivity.this.showDialog(0);
					}
					break;
				case 1:
					IJScanSettingActivity.this.showDialog(1);
					break;
				case 2:
					IJScanSettingActivity.this.showDialog(2);
					break;
				case 3:
					IJScanSettingActivity.this.showDialog(3);
					break;
				case 4:
					IJScanSettingActivity.this.showDialog(4);
					break;
				case 5:
					IJScanSettingActivity.this.showDialog(5);
					break;
				default:
					break;

				}

				return;
			}
		});
	}
}
