/*
 * Shows and edits the copy settings of the currently selected printer as a six-row summary list,
 * and each row opens its own choice dialog. onCreate loads the model's default CLSSCopySettings
 * and records which setting keys the model supports. It also turns the printer's stored values
 * into indexes into the per-setting name arrays. onResume rebuilds the summary through
 * refreshSummary only while the same printer is still selected; refreshSummary recomputes
 * conflicts, fills the list and sends row clicks to showSettingDialog. The dialogs get their
 * options from createOptionAdapter, which reads the same name arrays and indexes, and the listener
 * classes are built with this activity, so these fields are the state shared between summary,
 * dialogs and listeners.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.listener.CopyMagnificationItemClickListener;
import app.ui.listener.CopySettingItemClickListener;
import app.ui.listener.CopyMagnificationDismissListener;
import app.ui.listener.CopyDialogShowListener;
import app.ui.listener.CopyCopiesClickListener;
import app.ui.listener.CopyPaperSizeClickListener;
import app.ui.listener.IJCopyPaperTypeListener;
import app.ui.listener.IJCopyQualityListener;
import app.ui.listener.IJCopyDensityItemListener;
import app.ui.listener.IJCopyDensityListListener;
import app.ui.listener.CopySettingDismissListener;
import app.ui.listener.CopyMagnificationListener;
import app.notice.AnalyticsTracker;
import app.velvanex.CopySettingsReader;
import app.device.printer.PrinterManager;
import app.printer.core.PrinterRegistry;
import app.print.image.CheckableListAdapter;
import app.manual.presenter.ManualPresenter;
import app.velvanex.RepositoryHolder;
import app.cache.CacheSettings;
import preferences.PaperSettingManualPreferences;
import app.printer.dialog.AlertDialogBuilder;
import printer.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * The fields are public because the listener classes are constructed with this activity. Row and
 * dialog numbers 0 to 5 are not the same as the CLSSCopySettings keys 1 to 8 that are passed to
 * supports, selectByValue, deselectAll and hasConflict.
 */
public class IJCopySettingActivity extends ToolbarActivity {

    public IjCsPrinterExtension printer;
    /**
     * Upper bound of the copies option list; createOptionAdapter builds rows 1 to maxCopies from
     * it.
     */
    public int maxCopies;
    /**
     * Display names per setting, subscripted by the matching index fields; for example, the
     * summary row shows paperSizeNames[paperSizeIndex].
     */
    public String[] paperSizeNames;
    public String[] paperTypeNames;
    public String[] magnificationNames;
    public String[] fixedMagnificationNames;
    public String[] densityNames;
    public String[] qualityNames;

    public PrinterRegistry printerConnector;
    public CLSSGetCopySettings copySettingsLoader;
    public CLSSCopySettings copySettings;

    /**
     * Positions returned by selectByValue in onCreate. They subscript the name arrays in
     * refreshSummary and set the first checked row in each dialog, so they must stay inside those
     * arrays.
     */
    public int paperSizeIndex;
    public int paperTypeIndex;
    public int magnificationIndex;
    public int fixedMagnificationIndex;
    public int densityIndex;
    public int qualityIndex;
    /**
     * Maps the keys 1, 2, 3, 6 and 8 to whether this model supports them. Keys 4 and 5 are handled
     * under key 3, and key 7 under key 6.
     */
    public SparseBooleanArray supportedSettings;
    public ManualPresenter settingsPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ijcopy_setting);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle(R.string.txt_item_copy);
        setSupportActionBar(toolBar);
        this.printerConnector = new PrinterRegistry(this);
        // getCurrentPrinter may give null, and then creation ends below with a RuntimeException.
        this.printer = this.printerConnector.getCurrentPrinter();
        if (this.printer != null) {
            String printerModelName = this.printer.getModelName();
            // The loader is built from the model name and the letter-model flag. It is kept
            // because refreshSummary later calls updateConflicts on copySettings through it.
            this.copySettingsLoader = new CLSSGetCopySettings(printerModelName, this.printer.isLetterModel());
            this.copySettings = this.copySettingsLoader.getDefaultSettings();
            CLSSCopySettings defaultSettings = this.copySettings;
            if (defaultSettings != null) {
                // Support flags are read once here; refreshSummary checks these cached values
                // rather than asking copySettings again.
                this.supportedSettings = new SparseBooleanArray();
                this.supportedSettings.append(1, defaultSettings.supports(1));
                this.supportedSettings.append(2, this.copySettings.supports(2));
                this.supportedSettings.append(3, this.copySettings.supports(3));
                this.supportedSettings.append(6, this.copySettings.supports(6));
                this.supportedSettings.append(8, this.copySettings.supports(8));
                // selectByValue below returns positions that the code then uses as indexes into
                // these arrays.
                this.paperSizeNames = this.copySettings.getSupportedPaperSizeStrings(this);
                this.paperTypeNames = this.copySettings.getSupportedPaperTypeStrings(this);
                this.magnificationNames = this.copySettings.getSupportedMagnificationStrings(this);
                this.fixedMagnificationNames = this.copySettings.getSupportedFixedMagnificationStrings(this);
                this.densityNames = this.copySettings.getSupportedDensityStrings(this);
                this.qualityNames = this.copySettings.getSupportedQualityStrings(this);
                this.maxCopies = this.copySettings.getMaxCopies();
                // The presenter wraps paper-setting preferences and a CopySettingsReader around a
                // new CacheSettings; only its source is checked below.
                this.settingsPresenter = new ManualPresenter(new RepositoryHolder(new PaperSettingManualPreferences(this)), new CopySettingsReader(new CacheSettings()));
                if ((CacheSettings) this.settingsPresenter.stateHolder.source != null) {
                    // Resets the static CacheSettings.paperSettingChanged flag each time this
                    // screen is created.
                    CacheSettings.paperSettingChanged = false;
                    if (this.supportedSettings.get(1)) {
                        // Selects the printer's stored paper size in copySettings and keeps the
                        // returned position. For an unsupported key, everything under it is
                        // deselected instead.
                        this.paperSizeIndex = this.copySettings.selectByValue(1, this.printer.getCopyPaperSize());
                    } else {
                        this.copySettings.deselectAll(1);
                    }
                    if (this.supportedSettings.get(2)) {
                        this.paperTypeIndex = this.copySettings.selectByValue(2, this.printer.getCopyPaperType());
                    } else {
                        this.copySettings.deselectAll(2);
                    }
                    if (this.supportedSettings.get(3)) {
                        // Magnification value 1 also selects key 5, and value 2 also selects the
                        // stored fixed ratio under key 4. For example, value 2 selects the fixed
                        // ratio and clears key 5, while any value other than 1 or 2 clears both.
                        int magnification = this.printer.getCopyMagnification();
                        this.magnificationIndex = this.copySettings.selectByValue(3, magnification);
                        if (magnification == 1) {
                            this.copySettings.selectByValue(5, 1);
                        } else {
                            this.copySettings.deselectAll(5);
                        }
                        if (magnification == 2) {
                            this.fixedMagnificationIndex = this.copySettings.selectByValue(4, this.printer.getCopyFixMagnification());
                        } else {
                            this.copySettings.deselectAll(4);
                        }
                    } else {
                        this.copySettings.deselectAll(3);
                    }
                    if (this.supportedSettings.get(6)) {
                        // Density value 1 also selects key 7; any other value clears key 7.
                        int density = this.printer.getCopyDensity();
                        this.densityIndex = this.copySettings.selectByValue(6, density);
                        if (density == 1) {
                            this.copySettings.selectByValue(7, 1);
                        } else {
                            this.copySettings.deselectAll(7);
                        }
                    } else {
                        this.copySettings.deselectAll(6);
                    }
                    if (this.supportedSettings.get(8)) {
                        // onCreate ends once quality is applied; the summary list itself is built
                        // later, in onResume.
                        this.qualityIndex = this.copySettings.selectByValue(8, this.printer.getCopyQuality());
                        return;
                    } else {
                        this.copySettings.deselectAll(8);
                        return;
                    }
                } else {
                    throw null;
                }
            } else {
                throw new RuntimeException("settings cannot be null");
            }
        } else {
            throw new RuntimeException("mPrinter cannot be null");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 1 is PixelFormat.RGBA_8888, which asks for a 32-bit window surface.
        getWindow().setFormat(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("CopySettings");
        // Compares the printer captured in onCreate with the one selected now. If they differ,
        // openSelectActivity is called instead of refreshing the settings of the old model.
        DeviceInfo curPrinter = new PrinterManager(this).getCurrentPrinter();
        if (this.printer.equals(curPrinter)) {
            refreshSummary();
        } else {
            openSelectActivity();
        }
    }

    /**
     * Rebuilds the summary list from scratch on each call. Conflicts are updated first, and then
     * six rows are added in the order copies, paper size, paper type, magnification, intensity,
     * quality. These are positions 0 to 5, which are also the case numbers of showSettingDialog.
     */
    public final void refreshSummary() {
        try {
            // A CLSS_Exception here is caught, so the list is still built.
            this.copySettingsLoader.updateConflicts(this.copySettings);
        } catch (CLSS_Exception e) {
            e.toString();
        }
        CheckableListAdapter adapter = new CheckableListAdapter(this, false);
        // Copies shows the printer's stored count through a format pattern, not a name array.
        adapter.addItem(getString(R.string.txt_copies), getString(R.string.txt_copy_copies_pattern, new Object[]{Integer.valueOf(this.printer.getCopyCopies())}));
        adapter.addItem(getString(R.string.txt_copy_paperSize), this.paperSizeNames[this.paperSizeIndex]);
        adapter.addItem(getString(R.string.txt_copy_paperType), this.paperTypeNames[this.paperTypeIndex]);
        // The magnification row shows the fixed ratio name when fixed magnification is in use, and
        // the manual percentage when manual magnification is in use; otherwise it shows the
        // general magnification name. For example, a manual value of 150 is shown as 150 followed
        // by txt_percent.
        if (this.copySettings.useFixMagnification()) {
            adapter.addItem(getString(R.string.txt_copy_magnification), this.fixedMagnificationNames[this.fixedMagnificationIndex]);
        } else if (this.copySettings.useManualMagnification()) {
            // Turkish puts the percent sign before the value
            if (Locale.getDefault().getISO3Language().equals("tur")) {
                adapter.addItem(getString(R.string.txt_copy_magnification), getString(R.string.txt_percent) + String.valueOf(this.printer.getCopyManualMagnification()));
            } else {
                adapter.addItem(getString(R.string.txt_copy_magnification), String.valueOf(this.printer.getCopyManualMagnification()) + getString(R.string.txt_percent));
            }
        } else {
            adapter.addItem(getString(R.string.txt_copy_magnification), this.magnificationNames[this.magnificationIndex]);
        }
        // Manual density shows the raw stored number, for example -2, instead of a name.
        if (this.copySettings.useManualDensity()) {
            adapter.addItem(getString(R.string.txt_copy_intensity), String.valueOf(this.printer.getCopyManualDensity()));
        } else {
            adapter.addItem(getString(R.string.txt_copy_intensity), this.densityNames[this.densityIndex]);
        }
        adapter.addItem(getString(R.string.txt_copy_quality), this.qualityNames[this.qualityIndex]);
        // A row is checked when its keys report a conflict and disabled when the model lacks the
        // key. Row positions 4 and 5 correspond to keys 6 and 8.
        if (this.supportedSettings.get(1)) {
            adapter.setChecked(1, this.copySettings.hasConflict(1));
        } else {
            adapter.setEnabled(1, false);
        }
        if (this.supportedSettings.get(2)) {
            adapter.setChecked(2, this.copySettings.hasConflict(2));
        } else {
            adapter.setEnabled(2, false);
        }
        if (this.supportedSettings.get(3)) {
            // The magnification row joins the conflicts of keys 3, 4 and 5, which are all edited
            // in the same dialog.
            boolean conflict = this.copySettings.hasConflict(3) || this.copySettings.hasConflict(4) || this.copySettings.hasConflict(5);
            adapter.setChecked(3, conflict);
        } else {
            adapter.setEnabled(3, false);
        }
        if (this.supportedSettings.get(6)) {
            boolean densityConflict = this.copySettings.hasConflict(6);
            // Row 4 is checked when either key 6 or key 7 reports a conflict.
            adapter.setChecked(4, (densityConflict || this.copySettings.hasConflict(7)) ? true : densityConflict);
        } else {
            adapter.setEnabled(4, false);
        }
        if (this.supportedSettings.get(8)) {
            adapter.setChecked(5, this.copySettings.hasConflict(8));
        } else {
            adapter.setEnabled(5, false);
        }
        adapter.notifyDataSetChanged();
        ListView listView = (ListView) findViewById(R.id.lv_ijcopy_setting);
        // 2 is View.OVER_SCROLL_NEVER.
        listView.setOverScrollMode(2);
        listView.requestFocus();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is used as the dialog case number, so a click on row 1 opens the
                // paper size dialog.
                int settingId = (int) id;
                IJCopySettingActivity.showSettingDialog(IJCopySettingActivity.this, settingId);
            }
        });
        // Passes the printer to networkComponents.save at the end of every summary rebuild.
        this.networkComponents.save(this.printer);
    }

    /**
     * Opens the dialog for one summary row. Cases 0, 1, 2 and 5 are plain single-choice lists
     * whose first selection comes from the stored index. Cases 3 and 4 build a custom view with
     * two lists and show it themselves, and any other id opens nothing.
     */
    public static void showSettingDialog(final IJCopySettingActivity activity, int settingId) {
        if (activity != null) {
            AlertDialog alertDialog = null;
            switch (settingId) {
                case 0:
                    AnalyticsTracker.trackScreen("CopySettingsCopies");
                    OptionAdapter copiesAdapter = activity.createOptionAdapter(settingId);
                    AlertDialogBuilder copiesBuilder = new AlertDialogBuilder(activity);
                    // Copies are listed from 1, so the stored count minus one is the row to
                    // preselect; for example, 3 copies preselects row 2.
                    alertDialog = copiesBuilder.setSingleChoiceItems(copiesAdapter, activity.printer.getCopyCopies() - 1, new CopyCopiesClickListener(activity)).setNegativeButton(R.string.txt_cancel, null).create();
                    alertDialog.getListView().setOverScrollMode(2);
                    break;
                case 1:
                    AnalyticsTracker.trackScreen("CopySettingsPaperSize");
                    OptionAdapter paperSizeAdapter = activity.createOptionAdapter(settingId);
                    AlertDialogBuilder paperSizeBuilder = new AlertDialogBuilder(activity);
                    alertDialog = paperSizeBuilder.setSingleChoiceItems(paperSizeAdapter, activity.paperSizeIndex, new CopyPaperSizeClickListener(activity)).setNegativeButton(R.string.txt_cancel, null).create();
                    alertDialog.getListView().setOverScrollMode(2);
                    break;
                case 2:
                    AnalyticsTracker.trackScreen("CopySettingsMediaType");
                    OptionAdapter paperTypeAdapter = activity.createOptionAdapter(settingId);
                    AlertDialogBuilder paperTypeBuilder = new AlertDialogBuilder(activity);
                    alertDialog = paperTypeBuilder.setSingleChoiceItems(paperTypeAdapter, activity.paperTypeIndex, new IJCopyPaperTypeListener(activity)).setNegativeButton(R.string.txt_cancel, null).create();
                    alertDialog.getListView().setOverScrollMode(2);
                    break;
                case 3:
                    AnalyticsTracker.trackScreen("CopySettingsMagnification");
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View contentView = inflater.inflate(R.layout.dialog_ijcopy_magnification, null);
                    ListView magnificationRatioListView = (ListView) contentView.findViewById(R.id.lv_copy_magnification_ratio);
                    LinearLayout magnificationCustomLayout = (LinearLayout) contentView.findViewById(R.id.copy_magnification_custom_layout);
                    EditText magnificationCustomValueEditText = (EditText) contentView.findViewById(R.id.et_copy_magnification_ratio_value_custom);
                    magnificationRatioListView.setOverScrollMode(2);
                    CopyMagnificationListener okClickListener = new CopyMagnificationListener(activity, magnificationCustomValueEditText);
                    // The dialog is created before its content so that the item listeners below
                    // can be given it. OK hands the edit field to CopyMagnificationListener.
                    final AlertDialog dlg = new AlertDialogBuilder(activity).setPositiveButton(R.string.txt_ok, okClickListener).setNegativeButton(R.string.txt_cancel, null).create();
                    magnificationRatioListView.setChoiceMode(1);
                    magnificationRatioListView.setOnItemClickListener(new CopyMagnificationItemClickListener(activity, dlg));
                    // Option list 6 holds the fixed ratios (key 4), and the stored fixed index is
                    // checked even when this list starts hidden.
                    magnificationRatioListView.setAdapter(activity.createOptionAdapter(6));
                    magnificationRatioListView.setItemChecked(activity.fixedMagnificationIndex, true);
                    // 0 and 8 are View.VISIBLE and View.GONE. The ratio list shows only for
                    // magnification value 2 and the custom entry only for value 1; for any other
                    // value, both stay gone.
                    int i = 8;
                    magnificationRatioListView.setVisibility(activity.printer.getCopyMagnification() == 2 ? 0 : 8);
                    if (activity.printer.getCopyMagnification() == 1) {
                        i = 0;
                    }
                    magnificationCustomLayout.setVisibility(i);
                    // The edit field is filled with the stored manual magnification.
                    magnificationCustomValueEditText.setText(String.valueOf(activity.printer.getCopyManualMagnification()));
                    TextView magnificationCustomTextView = (TextView) contentView.findViewById(R.id.tv_copy_magnification_custom_description);
                    // The description pattern is formatted with 25 and 400 as its two values.
                    String magnificationCustomString = activity.getString(R.string.txtDesc_copy_magnification_custom_value, new Object[]{Integer.valueOf(25), Integer.valueOf(400)});
                    magnificationCustomTextView.setText(magnificationCustomString);
                    ListView magnificationListView = (ListView) contentView.findViewById(R.id.lv_copy_magnification);
                    magnificationListView.setOverScrollMode(2);
                    magnificationListView.setAdapter(activity.createOptionAdapter(3));
                    magnificationListView.setChoiceMode(1);
                    magnificationListView.setItemChecked(activity.magnificationIndex, true);
                    // The mode listener is handed the custom layout, the edit field and the ratio
                    // list, which are the views whose visibility was set above.
                    magnificationListView.setOnItemClickListener(new CopySettingItemClickListener(activity, dlg, magnificationCustomLayout, magnificationCustomValueEditText, magnificationRatioListView));
                    dlg.setView(contentView, 0, 0, 0, 0);
                    dlg.setOnDismissListener(new CopyMagnificationDismissListener(activity));
                    dlg.setOnShowListener(new CopyDialogShowListener(activity, dlg));
                    dlg.show();
                    break;
                case 4:
                    AnalyticsTracker.trackScreen("CopySettingsIntensity");
                    LayoutInflater densityInflater = activity.getLayoutInflater();
                    View densityView = densityInflater.inflate(R.layout.dialog_ijcopy_density, null);
                    AlertDialogBuilder densityBuilder = new AlertDialogBuilder(activity);
                    // Created first so that both list listeners below can be given this dialog.
                    AlertDialog densityDialog = densityBuilder.setNegativeButton(R.string.txt_cancel, null).create();
                    OptionAdapter optionAdapter = new OptionAdapter(activity);
                    int copyManualDensity = activity.printer.getCopyManualDensity();
                    // Manual density runs from -4 to 4 in nine rows, and row i holds value i - 4.
                    // For example, a stored -2 is row 2, which is why the check below adds 4.
                    for (int density = -4; density <= 4; density++) {
                        optionAdapter.addOption(String.valueOf(density), true, density == copyManualDensity);
                    }
                    ListView intensityListView = (ListView) densityView.findViewById(R.id.lv_copy_custom_density);
                    intensityListView.setOverScrollMode(2);
                    intensityListView.setAdapter(optionAdapter);
                    intensityListView.setChoiceMode(1);
                    intensityListView.setItemChecked(activity.printer.getCopyManualDensity() + 4, true);
                    intensityListView.setOnItemClickListener(new IJCopyDensityItemListener(activity, densityDialog));
                    int intensityVisibility = 8;
                    // The manual list is visible only when the density value is 1, the same value
                    // that selects key 7 in onCreate.
                    if (activity.printer.getCopyDensity() == 1) {
                        intensityVisibility = 0;
                    }
                    intensityListView.setVisibility(intensityVisibility);
                    ListView densityListView = (ListView) densityView.findViewById(R.id.lv_copy_density);
                    densityListView.setOverScrollMode(2);
                    densityListView.setAdapter(activity.createOptionAdapter(4));
                    densityListView.setChoiceMode(1);
                    densityListView.setItemChecked(activity.densityIndex, true);
                    // The density list listener is handed the manual list whose visibility was set
                    // above.
                    densityListView.setOnItemClickListener(new IJCopyDensityListListener(activity, intensityListView, densityDialog));
                    densityDialog.setView(densityView, 0, 0, 0, 0);
                    densityDialog.setOnDismissListener(new CopySettingDismissListener(activity));
                    densityDialog.show();
                    break;
                case 5:
                    AnalyticsTracker.trackScreen("CopySettingsQuality");
                    OptionAdapter qualityAdapter = activity.createOptionAdapter(settingId);
                    AlertDialogBuilder qualityBuilder = new AlertDialogBuilder(activity);
                    // Unlike the other plain dialogs, the quality list keeps the default
                    // over-scroll mode.
                    alertDialog = qualityBuilder.setSingleChoiceItems(qualityAdapter, activity.qualityIndex, new IJCopyQualityListener(activity)).setNegativeButton(R.string.txt_cancel, null).create();
                    break;
            }
            // The magnification and intensity dialogs are shown above
            if (alertDialog != null) {
                alertDialog.show();
            }
        } else {
            throw null;
        }
    }

    /**
     * List adapter for the option dialogs. Three parallel lists hold the label, the enabled flag
     * and the checked flag of each row, and getView reads the label and enabled flag.
     */
    public static class OptionAdapter extends BaseAdapter {
        public List<Boolean> checkedFlags;
        public List<Boolean> enabledFlags;
        public LayoutInflater inflater;
        public List<String> labels;

        public static class ViewHolder {
            public ImageView checkIcon;
            public TextView label;

            public ViewHolder() {
            }
        }

        /**
         * Appends to all three lists together, so one index addresses the same option in each of
         * them.
         */
        public void addOption(String label, boolean enabled, boolean checked) {
            this.labels.add(label);
            this.enabledFlags.add(Boolean.valueOf(enabled));
            this.checkedFlags.add(Boolean.valueOf(checked));
        }

        public OptionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.labels = new ArrayList<>();
            this.checkedFlags = new ArrayList<>();
            this.enabledFlags = new ArrayList<>();
        }

        public int getCount() {
            return this.labels.size();
        }

        /**
         * Item and id are the position itself, which the ListView passes back to click listeners.
         */
        public Object getItem(int i) {
            return Integer.valueOf(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView through the ViewHolder tag to avoid repeated findViewById calls. The
         * check icon uses 4 (View.INVISIBLE), which keeps its space, or 0 to show it.
         */
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.layout_simple_list_item_checked, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_list_item);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_list_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(this.labels.get(i));
            // The icon is hidden for supported options
            holder.checkIcon.setVisibility(this.enabledFlags.get(i).booleanValue() ? 4 : 0);
            return convertView;
        }
    }

    /**
     * Builds the options for one dialog. settingId uses the row numbers 0 to 5, plus 6 for the
     * fixed-ratio list, and each is mapped to its name array, current index and CLSSCopySettings
     * key. For example, 4 maps to densityNames, densityIndex and key 6, and any other id throws
     * IllegalArgumentException.
     */
    public final OptionAdapter createOptionAdapter(int settingId) {
        OptionAdapter adapter;
        String[] names;
        int index;
        int itemType;
        if (settingId == 0) {
            // Copies have no name array: rows 1 to maxCopies are generated, all enabled, and the
            // row for the stored count is checked. For example, maxCopies 3 and 2 copies gives 1,
            // 2, 3 with position 1 checked.
            int copies = this.printer.getCopyCopies();
            adapter = new OptionAdapter(this);
            for (int i = 0; i < this.maxCopies; i++) {
                adapter.addOption(String.valueOf(i + 1), true, i == copies - 1);
            }
        } else if (settingId != 6) {
            switch (settingId) {
                case 1:
                    names = this.paperSizeNames;
                    index = this.paperSizeIndex;
                    itemType = 1;
                    break;
                case 2:
                    names = this.paperTypeNames;
                    index = this.paperTypeIndex;
                    itemType = 2;
                    break;
                case 3:
                    names = this.magnificationNames;
                    index = this.magnificationIndex;
                    itemType = 3;
                    break;
                case 4:
                    names = this.densityNames;
                    index = this.densityIndex;
                    itemType = 6;
                    break;
                case 5:
                    names = this.qualityNames;
                    index = this.qualityIndex;
                    itemType = 8;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid settingId");
            }
            adapter = new OptionAdapter(this);
            for (int i = 0; i < names.length; i++) {
                String optionLabel = names[i];
                // An option is listed even when isSupported is false; the flag only changes its
                // icon in getView.
                boolean supported = this.copySettings.isSupported(itemType, i);
                boolean checked = i == index;
                adapter.addOption(optionLabel, supported, checked);
            }
        } else {
            // Same loop as above, for the fixed ratios under key 4.
            names = this.fixedMagnificationNames;
            index = this.fixedMagnificationIndex;
            itemType = 4;
            adapter = new OptionAdapter(this);
            for (int i = 0; i < names.length; i++) {
                String optionLabel = names[i];
                boolean supported = this.copySettings.isSupported(itemType, i);
                boolean checked = i == index;
                adapter.addOption(optionLabel, supported, checked);
            }
        }
        return adapter;
    }
}
