/*
 * Lists document files for selection. Each resume starts a background load behind a cancellable
 * progress dialog; the listener and runnable classes, built with this activity, reach the private
 * list setup and the reload through two static bridges. The static selectedPosition and
 * hasSavedSelection carry a scroll position across activity instances: onPause decides whether to
 * keep it, and setUpList reads it. A receiver registered only between onResume and onPause clears
 * that position and reloads when the media scanner finishes or storage is unmounted.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.print.context.PrinterHelper;
import app.printer.model.EventNames;
import app.di2.RepositoryComponent;
import app.menu.CategoryMenu;
import app.campaign.CampaignNotifier;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.print.image.FolderPickerDialog;
import app.print.image.ImageUtil;
import app.ui.listener.FileSelectActionListener;
import app.ui.listener.FileSelectItemClickListener;
import app.ui.listener.FileSelectLoadRunnable;
import app.ui.listener.FileSelectLongClickListener;
import app.ui.listener.FileSelectScrollListener;
import app.device.file.FileList;

public class FileSelectActivity extends ToolbarActivity {
	public FileList fileList;
	public TextView statusView;
	public ListView listView;
	public TextView pathView;
	public Thread loadThread;
	/**
	 * Starts true; once it is false, getView hands back the next recycled row unbound and sets it
	 * to true again.
	 */
	public boolean skipRender;
	public BroadcastReceiver mediaReceiver;
	/**
	 * Position saved to the bundle and copied into selectedPosition by selection mode 1.
	 */
	public int lastPosition;
	/**
	 * Static, so it outlives this instance; -1 means no remembered position.
	 */
	public static int selectedPosition;
	public AlertDialog progressDialog;
	public CategoryMenu directoryInfo;
	public FolderPickerDialog dialogHelper;
	public static boolean hasSavedSelection;
	public CampaignNotifier campaignNotifier;

	/**
	 * fileList is first set to null and then replaced, so a new activity always starts with an
	 * empty FileList.
	 */
	public FileSelectActivity() {
		this.fileList = null;
		this.statusView = null;
		this.listView = null;
		this.loadThread = null;
		this.skipRender = true;
		this.mediaReceiver = null;
		this.fileList = new FileList();
		this.progressDialog = null;
		this.directoryInfo = null;
		this.dialogHelper = null;
	}

	/**
	 * Static bridges that let helper classes holding this activity trigger a reload or the private
	 * list setup.
	 */
	public static void reloadFileList(FileSelectActivity activity) {
		activity.loadFileList();
	}

	public static void showFileList(FileSelectActivity activity) {
		activity.setUpList();
	}

	public static class ViewHolder {

		public ImageView icon;

		public TextView label;

		public ViewHolder() {
		}
	}

	/**
	 * 0 and 2 clear the remembered list position, 1 keeps the last one.
	 */
	public void applySelectionMode(int mode) {
		// Other mode values leave both statics unchanged; for example, with lastPosition 7, mode 1
		// gives selectedPosition 7 and hasSavedSelection true.
		switch (mode) {
			case 0:
				selectedPosition = -1;
				hasSavedSelection = false;
				return;
			case 1:
				selectedPosition = this.lastPosition;
				hasSavedSelection = true;
				return;
			case 2:
				selectedPosition = -1;
				hasSavedSelection = false;
				return;
			default:
				return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset first so that a fresh start without a bundle never reuses an old static value;
		// setUpList uses the restored value only if hasSavedSelection is already true, since this
		// method does not set that flag.
		selectedPosition = -1;
		if (savedInstanceState != null && savedInstanceState.containsKey("ImageSelectActivity.current_id")) {
			selectedPosition = savedInstanceState.getInt("ImageSelectActivity.current_id");
		}
		this.directoryInfo = new CategoryMenu(1);
		this.dialogHelper = new FolderPickerDialog(this, 1);
		setContentView(R.layout.file_select_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.sub_toolbar);
		toolbar.setTitle(R.string.s_rimage_select_doc);
		setSupportActionBar(toolbar);
		this.statusView = (TextView) findViewById(R.id.TextStatus);
		ListView v = (ListView) findViewById(R.id.ListImages);
		this.listView = v;
		// 2 is View.OVER_SCROLL_NEVER, which turns off the overscroll glow on the list.
		v.setOverScrollMode(2);
		this.pathView = (TextView) findViewById(R.id.TextPath);
		this.campaignNotifier = new RepositoryComponent(getApplication()).createCampaignNotifier();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		// Ids 0 and 1 build message dialogs whose dismissal finishes the activity; any other id
		// falls back to the superclass dialog.
		switch (id) {
			case 0: {
				Dialog storageErrorDialog = PrinterHelper.createMessageDialog(this, getString(R.string.ids_err_msg_storage_not_exist_selection_image), getString(R.string.ids_lbl_quit));
				storageErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						FileSelectActivity.this.finish();
					}
				});
				return storageErrorDialog;
			}
			case 1: {
				Dialog noAppDialog = PrinterHelper.createMessageDialog(this, getString(R.string.ids_lbl_no_app), getString(R.string.ids_err_msg_select_no_supported_image));
				noAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						FileSelectActivity.this.finish();
					}
				});
				return noAppDialog;
			}
			default:
				return dialog;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global_topmenu, menu);
		getMenuInflater().inflate(R.menu.global_documentselectmenu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The picker is rebuilt on each tap so that it gets a fresh listener bound to this
		// activity.
		if (itemId == R.id.topmenu_app_gallery) {
			this.dialogHelper = new FolderPickerDialog(this, 1);
			this.dialogHelper.showCategoryDialog(new FileSelectActionListener(this));
			return true;
		}
		// Unlike the gallery branch, this one does not return true and falls through to the
		// superclass result.
		if (itemId == R.id.topmenu_add_folder) {
			SettingsStore settingsStore = SettingsStore.getInstance();
			settingsStore.putInt("DocumentCloudServiceSelect", 1);
			settingsStore.initStorage();
			Intent intent = new Intent(getApplication(), CloudServiceListActivity.class);
			intent.putExtra("target", 1);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen("DocumentGroups");
		// The load starts before the receiver exists, so a media broadcast can only restart a load
		// that is already running.
		loadFileList();
		this.mediaReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A scanner finish or unmount invalidates the list, so the remembered position is
				// cleared before reloading.
				if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")
						|| action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
					FileSelectActivity.this.applySelectionMode(0);
					FileSelectActivity.this.loadFileList();
				}
			}
		};
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		iFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		// With a data scheme added, the filter only matches broadcasts whose data uses the file
		// scheme.
		iFilter.addDataScheme("file");
		registerReceiver(this.mediaReceiver, iFilter);
		this.campaignNotifier.triggerCampaign(EventNames.documentListOpen);
	}

	@Override
	public void onPause() {
		super.onPause();
		// If a progress dialog is still referenced, it is dismissed and the remembered position is
		// cleared (mode 2); otherwise lastPosition is kept (mode 1) for the next setUpList.
		if (this.progressDialog != null) {
			PrinterHelper.dismissDialogSafely(this.progressDialog);
			this.progressDialog = null;
			applySelectionMode(2);
		} else {
			applySelectionMode(1);
		}
		// Unregistering here pairs with the registration in onResume, so registrations never stack
		// across resumes.
		if (this.mediaReceiver != null) {
			unregisterReceiver(this.mediaReceiver);
			this.mediaReceiver = null;
		}
		// dialogHelper is assigned in onCreate, so it is non-null here; any picker dialog still
		// showing is cancelled.
		FolderPickerDialog folderPickerDialog = this.dialogHelper;
		if (folderPickerDialog.categoryDialog != null && folderPickerDialog.categoryDialog.isShowing()) {
			folderPickerDialog.categoryDialog.cancel();
		}
		if (folderPickerDialog.folderDialog != null && folderPickerDialog.folderDialog.isShowing()) {
			folderPickerDialog.folderDialog.cancel();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 1 is PixelFormat.RGBA_8888.
		getWindow().setFormat(1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key that onCreate reads back.
		outState.putInt("ImageSelectActivity.current_id", this.lastPosition);
	}

	private void setUpList() {
		ListAdapter adapter = new FileListAdapter(this);
		this.listView.setAdapter(adapter);
		this.listView.setOnScrollListener(new FileSelectScrollListener(this));
		this.listView.setOnItemClickListener(new FileSelectItemClickListener(this));
		// Long-press handling is attached only when scoped storage is off.
		if (!ImageUtil.isScopedStorageEnabled()) {
			this.listView.setOnItemLongClickListener(new FileSelectLongClickListener(this));
		}
		// The saved position is used only if it lies inside the list. For example, with 10 files
		// and a saved 3 the list selects 3, while a saved 12 or no saved value selects the last
		// row, 9. An empty list gets no selection.
		if (this.fileList.size() > 0) {
			int next = ((hasSavedSelection && selectedPosition >= 0) && selectedPosition <= this.fileList.size() - 1)
					? selectedPosition
					: this.fileList.size() - 1;
			this.listView.setSelection(next);
		}
		this.pathView.setText(this.directoryInfo.getSavedPath());
	}

	/**
	 * Stops any earlier worker, detaches the adapter so the list stops reading fileList during the
	 * reload, and replaces the progress dialog before starting a new worker.
	 */
	public final void loadFileList() {
		if (this.loadThread != null) {
			this.loadThread.interrupt();
		}
		if (this.listView != null) {
			this.listView.setAdapter((ListAdapter) null);
		}
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			PrinterHelper.dismissDialogSafely(this.progressDialog);
		}
		this.progressDialog = PrinterHelper.createProgressDialog(this, getString(R.string.ids_im_sts_wait), true);
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling marks the list as cancelled and interrupts the worker that is running
				// at that moment.
				FileSelectActivity.this.fileList.cancelled = true;
				if (FileSelectActivity.this.loadThread != null) {
					FileSelectActivity.this.loadThread.interrupt();
				}
			}
		});
		this.progressDialog.show();
		this.loadThread = new Thread(new FileSelectLoadRunnable(this));
		this.loadThread.start();
	}

	/**
	 * Reads the enclosing activity's fileList directly rather than holding a copy, so its count
	 * follows that list as it changes.
	 */
	public class FileListAdapter extends BaseAdapter {

		public LayoutInflater inflater = null;

		public Context context;

		public FileListAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (FileSelectActivity.this.fileList != null) {
				return FileSelectActivity.this.fileList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item object, so click handlers work from the position or the item id,
			// which equals the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View views, ViewGroup parent) {
			View convertView = views;
			ViewHolder holder = null;
			// A new row is inflated and tagged with its holder; recycled rows reuse the tagged
			// holder.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.image_select_item_file, (ViewGroup) null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.image_select_item_icon_file);
				holder.label = (TextView) convertView.findViewById(R.id.image_select_item_path_file);
				convertView.setTag(holder);
			} else if (!FileSelectActivity.this.skipRender) {
				// Hand back the recycled row once without rebinding it.
				FileSelectActivity.this.skipRender = true;
				return convertView;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				String name;
				// The name is read while locked on the fileList object; any failure, such as a
				// position past the end, leaves the label blank.
				synchronized (FileSelectActivity.this.fileList) {
					try {
						name = FileSelectActivity.this.fileList.items.get(position).name;
					} catch (Exception e) {
						name = null;
					}
				}
				holder.label.setText(name);
				// The type code picks the icon: 1 PDF, 2 TIFF, 3 JPEG, 4 PNG. Any other code
				// clears the image so that a recycled row shows no stale icon.
				int c = ImageUtil.getMimeTypeCode(FileSelectActivity.this.fileList.getPath(position));
				if (c == 1) {
					holder.icon.setImageResource(R.drawable.limages_pdf);
				} else if (c == 2) {
					holder.icon.setImageResource(R.drawable.limages_tiff);
				} else if (c == 3) {
					holder.icon.setImageResource(R.drawable.limages_jpg);
				} else if (c == 4) {
					holder.icon.setImageResource(R.drawable.limages_png);
				} else {
					holder.icon.setImageBitmap((Bitmap) null);
				}
			} catch (Exception ex) {
				ex.toString();
			}
			return convertView;
		}
	}
}
