/*
 * Shows the registered printers as a single-choice list, lets the user pick the one to use, and
 * opens the printer search screen to add more. onResume rebuilds the printer list, the matching
 * name and icon lists and a fresh PrinterAdapter each time the screen comes back, and checks the
 * row whose MAC address matches the current printer. The static selectPrinter takes this activity
 * as parent and reads the printers, adapter, listView and checkedPosition fields set in onResume,
 * so it depends on onResume having run. The search screen is started with request code 1, and
 * onActivityResult forwards its trimming-clear flag to this screen's caller before closing.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.EventLogger;

import app.campaign.CampaignNotifier;
import app.device.network.ConnectionTypeHelper;
import app.device.printer.PrinterManager;
import app.di2.RepositoryComponent;
import app.menu.PrinterSettings;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.printer.dialog.AlertDialogBuilder;
import app.ui.listener.PrinterNameEditListener;
import app.ui.listener.PrinterSelectClickListener;
import app.ui.listener.PrinterSelectItemClickListener;

import printer.device.DeviceInfo;

import print.settings2.IjPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Fields are public so that code outside the instance, such as the static selectPrinter, can read
 * and change them.
 */
public class PrinterSelectActivity extends ToolbarActivity {
    /** 空のとき表示するView */
    public View emptyView;

    /** List View */
    public ListView listView;

    /** Adapter */
    public PrinterAdapter adapter;

    /** プリンターリスト */
    public List<DeviceInfo> printers;

    /** 選択中のプリンター */
    public int checkedPosition;

    /** クリアトリミングフラグ */
    public boolean clearTrimming = false;

    /**
     * Created at the end of onCreate from a RepositoryComponent built on the application.
     */
    public CampaignNotifier appHelper;

    /**
     * プリンターの選択
     *
     * @param parent 親アクティビティ
     * @param position プリンターのポジション
     */
    public static void selectPrinter(PrinterSelectActivity parent, int position) {
        // position indexes the printers list built in onResume, so a position outside that list
        // throws.
        DeviceInfo deviceInfo = parent.printers.get(position);
        DeviceInfo currentPrinterInfo = new PrinterManager(parent).getCurrentPrinter();
        boolean newCheck = false;

        //　現在設定済みのプリンターと選択されたプリンターが同じ場合
        if (deviceInfo == null || (currentPrinterInfo != null && deviceInfo.equals(currentPrinterInfo))) {
            newCheck = false;
        } else {
            newCheck = true;
        }

        boolean ok;
        // A null entry never tries the exclusive flag and goes straight to the error branch, as
        // does a false result from tryAcquire.
        if (deviceInfo == null) {
            ok = false;
        } else {
            ok = ExclusiveFlag.tryAcquire();
        }
        if (ok) {
            // The flag is held only around this selection call and released right after it.
            parent.networkComponents.selectPrinter(deviceInfo);

            ExclusiveFlag.release();

            ((BaseAdapter) parent.adapter).notifyDataSetChanged();
            if (newCheck) {
                EventLogger.logEvent("SwitchPrinters", 1);
            }
            // The new printer is already stored when the screen closes; no result is set on this
            // path.
            parent.finish();
        } else {
            // 排他エラー
            parent.listView.setItemChecked(parent.checkedPosition, true);

            // Before this dialog the check is moved back to checkedPosition, the current printer's
            // row, so the refused row does not stay shown as selected.
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(parent);
            alertDialogBuilder.setMessage(R.string.str_error_msg_exclusive).
                    setPositiveButton(R.string.label_ok, null).
                    show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the empty-state overlay is showing, any key except BACK only hides it and is
        // consumed; BACK passes through so the screen can still be left.
        if (emptyView.getVisibility() == View.VISIBLE
                && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            emptyView.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the search screen started from the add-printer view; a cancelled
        // search leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean clearTrimming = data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false);
                // Only a true flag is forwarded; otherwise finish closes with no result set here.
                if (clearTrimming) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                }
            }
            // The screen closes after every successful search, with or without data.
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA window format once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // The trimming flag read from the launching intent's misc params is kept and later
            // handed to the search screen.
            PrinterSettings input = getMiscParams(intent);
            clearTrimming = input.hasTrimming;
        }

        setContentView(R.layout.activity_printer_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.str_tool_bar_title);
        setSupportActionBar(toolbar);

        View addPrinterView = findViewById(R.id.textView_add_printer);
        addPrinterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Without Wi-Fi the search is not started; two settings are stored and the user is
                // prompted to connect instead.
                boolean onlineFlag = ConnectionTypeHelper.isWifiConnected(PrinterSelectActivity.this);
                if (!onlineFlag) {
                    SettingsStore settings = SettingsStore.getInstance();
                    settings.putInt("ShowPSelect", 1);
                    settings.putInt("PSelectMobile", 1);
                    settings.initStorage();
                    promptWifiConnection();
                } else {
                    // The search screen gets a copy of the launching intent's params with
                    // hasTrimming replaced by the flag read in onCreate.
                    Intent intent = copyIntentParams(getIntent());
                    intent.setClass(PrinterSelectActivity.this, SearchPrinterActivity.class);

                    PrinterSettings params = getMiscParams(intent);
                    params.hasTrimming = clearTrimming;

                    intent.putExtra("params.MISC", params);

                    // Request code 1 must match the check in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });

        emptyView = findViewById(R.id.outer);
        // A touch anywhere on the overlay hides and disables it, is consumed, and is then passed
        // on as a click on the overlay itself.
        emptyView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                emptyView.setVisibility(View.GONE);
                emptyView.setEnabled(false);
                view.performClick();
                return true;
            }

        });
        // Locale.ENGLISH keeps the formatting independent of the device locale; the second string
        // fills the placeholder in the add-printer message.
        String message = String.format(Locale.ENGLISH, getString(R.string.msg_add_printer), getString(2131820669));
        ((TextView) findViewById(R.id.textView_msg)).setText(message);
        appHelper = new RepositoryComponent(getApplication()).createCampaignNotifier();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("RegisteredPrinters");

        PrinterManager manager = new PrinterManager(this);
        // The list is reread on every resume, so printers added or renamed on other screens appear
        // on return.
        printers = manager.getPrinters();

        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();

        for (int i = 0; i < printers.size(); i++) {
            DeviceInfo deviceInfo = printers.get(i);
            // The type tests run in order, so a printer matching several types takes the first
            // branch; any other type falls back to its model name with a transparent icon.
            if (deviceInfo instanceof IjCsPrinterExtension) {
                names.add(((IjCsPrinterExtension) deviceInfo).getNickname());
                icons.add(2131231037);
            } else if (deviceInfo instanceof IjPrinter) {
                names.add(((IjPrinter) deviceInfo).getNickname());
                icons.add(2131231040);
            } else if (deviceInfo instanceof printer.PrinterSettings) {
                names.add(((printer.PrinterSettings) deviceInfo).nickname);
                icons.add(2131231038);
            } else {
                names.add(deviceInfo.getModelName());
                icons.add(android.R.color.transparent);
            }
        }

        // The overlay is shown and enabled only when no printers are registered.
        if (printers.size() == 0) {
            emptyView.setEnabled(true);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setEnabled(false);
            emptyView.setVisibility(View.GONE);
        }

        DeviceInfo currentPrinter = manager.getCurrentPrinter();

        if (currentPrinter != null) {
            String macAddress = currentPrinter.getMacAddress();

            // checkedPosition is reset only when a current printer exists, otherwise it keeps its
            // last value, 0 on first run; it stays -1 when no entry's MAC address matches.
            checkedPosition = -1;

            for (int i = 0; i < printers.size(); i++) {
                // Matching here is by MAC address, whereas selectPrinter compares with equals.
                if (macAddress.equals(printers.get(i).getMacAddress())) {
                    checkedPosition = i;
                    break;
                }
            }
        }

        // A new adapter is built on each resume and filled from the names and icons lists, which
        // share indexes with printers.
        adapter = new PrinterAdapter(this, new PrinterSelectClickListener(this));

        // Set Names
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            int icon = icons.get(i);
            adapter.names.add(name);
            adapter.icons.add(icon);
        }

        listView = (ListView) findViewById(R.id.listView_printers);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        listView.setAdapter(adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Single-choice mode has to be set first, since ListView ignores setItemChecked when the
        // choice mode is none.
        listView.setItemChecked(checkedPosition, true);

        // Cell select action
        listView.setOnItemClickListener(new PrinterSelectItemClickListener(this));
        listView.setOnItemLongClickListener(new PrinterNameEditListener(this));
    }

    /** プリンタ選択リスト行Adapter
     *
     */
    public static class PrinterAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public ArrayList<String> names;
        public ArrayList<Integer> icons;

        public OnClickListener clickListener;

        public PrinterAdapter(Context context, OnClickListener clickListener) {
            super();
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
            names = new ArrayList<String>();
            icons = new ArrayList<Integer>();
        }

        /**
         * Get Item Count
         *
         */
        @Override
        public int getCount() {
            // The row count comes from names, so icons must hold as many entries because getView
            // reads both at each position.
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a printer object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                // Rows are inflated only when no recycled view is given; the holder in the tag
                // caches the three child views so recycled rows skip the lookups.
                convertView = inflater.inflate(R.layout.list_row_menu, null);

                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(2131296863);
                holder.nameText = (TextView) convertView.findViewById(2131296862);
                holder.menuButton = (ImageView) convertView.findViewById(2131296861);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(names.get(position));
            holder.iconView.setImageResource(icons.get(position));
            // Set on every bind because a recycled row may arrive with another row's state.
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setEnabled(true);
            // The view handed to clickListener carries its row position as the tag, which is how
            // the listener can tell which row's menu was pressed.
            holder.menuButton.setTag(position);
            // A new wrapper is made on each bind and forwards to the clickListener given to the
            // constructor.
            holder.menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                }
            });
            return convertView;
        }

        /** ViewHolder クラス */
        public static class ViewHolder {
            /**
             * Child views of one inflated row, kept in that row's tag.
             */
            public TextView nameText;
            public ImageView iconView;
            public ImageView menuButton;
        }
    }
}
