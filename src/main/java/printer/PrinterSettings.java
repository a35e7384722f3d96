/*
 * Holds a printer's saved identity, access point and per-function print options on top of
 * DeviceInfo, and persists them in SharedPreferences. Photo and document printing are the only
 * supported function ids, and both route to the same printing and setting activities; other ids
 * throw from those class lookups and return false from supports. getSettings turns the stored copy
 * count and border choice into display entries, correcting an out-of-range copy count as it goes.
 */
package printer;

import android.content.Context;
import android.content.SharedPreferences;

import printer.device.DeviceInfo;
import printer.device.SettingEntry;
import app.device.network.ConnectionTypeHelper;
import app.print.image.ImageUtil;
import icp.ICPPrintSettingActivity;
import icp.ICPPrintingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 複合機の設定項目を表すクラス
 */
public class PrinterSettings extends DeviceInfo {
	
	/* 印刷機能種別 */
	/** フォトプリント */
	public static final int FUNCTION_ID_PHOTO = 1;
	/** ドキュメントプリント */
	public static final int FUNCTION_ID_DOCUMENT = 2;
	
	/* 機器保存共通キー */
	/** 機器ニックネーム */
	private static final String KEY_NICKNAME = "nickname";
	/** 機器ID */
	private static final String KEY_DEVID = "devid";
	/** 接続AP名 */
	private static final String KEY_CONNECTED_SSID = "connected_ssid";
	/* 印刷機器設定キー */
	/** 接続種別 */
	private static final String KEY_CONNECTION_TYPE = "connection_type";
	
	/* 印刷保存共通キー */
	/** フォトプリント枚数 */
	private static final String KEY_IMG_PRINT_COPIES = "img_print_copies";
	/** フォトプリントフチなし */
	private static final String KEY_IMG_PRINT_BORDER = "img_print_border";
	/** ドキュメントプリント枚数 */
	private static final String KEY_DOC_PRINT_COPIES = "doc_print_copies";
	/** ドキュメントプリントフチなし */
	private static final String KEY_DOC_PRINT_BORDER = "doc_print_border";
	
	
	/** 機器ニックネーム */
	public String nickname;
	
	/** 機器ID */
	public String deviceId;
	
	/** 接続AP名 */
	public String connectedSsid;
	
	/** 接続種別(アクセスポイント) */
	public int connectionType;
	
	/** フォトプリントの印刷枚数 */
	public int imgPrintCopies;
	
	/** フォトプリント枚数フチなし */
	public String imgPrintBorder;
	
	/** ドキュメントプリントの印刷枚数 */
	public int docPrintCopies;
	
	/** ドキュメントプリントのフチなし */
	public String docPrintBorder;
	
	/**
	 * デフォルトコンストラクタ
	 */
	public PrinterSettings() {
		// Defaults are no connection type (-1), one copy for each function, photo border value ON
		// and document border value OFF; the device category is set to 2.
		this.connectionType = -1;
		this.imgPrintCopies = 1;
		this.docPrintCopies = 1;
		setDeviceCategory(2);
		
		// 設定の初期値
		this.imgPrintBorder = "ON";
		this.docPrintBorder = "OFF";
	}
	
	/**
	 * Converts the superclass's textual MAC address to bytes through ImageUtil.
	 */
	public byte[] getMacAddressBinary() {
		String text = super.getMacAddress();
		return ImageUtil.macStringToBytes(text);
	}
	
	@Override
	public Class<?> getFunctionClass(final int functionId) {
		// Both print functions open the same printing activity; unknown ids throw rather than
		// returning null.
		switch (functionId) {
			case FUNCTION_ID_PHOTO: // fall-through
			case FUNCTION_ID_DOCUMENT:
				return ICPPrintingActivity.class;
			default:
				throw new IllegalArgumentException(
						"Unsupported function ID: " + functionId);
		}
	}
	
	@Override
	public List<Object> getFunctions(Context context) {
		throw new UnsupportedOperationException("Should not use this method.");
	}
	
	@Override
	public Class<?> getSettingClass(final int functionId) {
		switch (functionId) {
			case FUNCTION_ID_PHOTO: // fall-through
			case FUNCTION_ID_DOCUMENT:
				return ICPPrintSettingActivity.class;
			default:
				throw new IllegalArgumentException(
						"Unsupported function ID: " + functionId);
		}
	}
	
	/**
	 * 関連する印刷設定を取得する
	 * @return 印刷設定リスト。
	 */
	@Override
	public List<SettingEntry> getSettings(Context context, final int functionId) {
		List<SettingEntry> settings = new ArrayList<SettingEntry>();
		
		switch (functionId) {
			// フォトプリント
			case FUNCTION_ID_PHOTO:
				// A copy count outside 1..100 is reset to 1 on the field itself, so a later save
				// stores the corrected value.
				if (this.imgPrintCopies <= 0 || this.imgPrintCopies > 100) {
					this.imgPrintCopies = 1;
				}
				settings.add(new SettingEntry(
						context.getString(R.string.printer_setting_copy_label),
						context.getString(R.string.printer_setting_copy_format, 
								this.imgPrintCopies)));
				final String[] array = ImageUtil.getStringArrayForType(context, 2);
				// The index is inverted when reading the array: OFF shows array[0], and any other
				// value, ON included, shows array[1].
				final int index = this.imgPrintBorder.equals("OFF") ? 1 : 0;
				settings.add(new SettingEntry(
						context.getString(R.string.print_text_s),
						array[index ^ 1]));
				break;
			// ドキュメントプリント(フォトプリント以外)
			default:
				// Every id other than photo lands here, unsupported ones included, and shows only
				// the copy count.
				if (this.docPrintCopies <= 0 || this.docPrintCopies > 100) {
					this.docPrintCopies = 1;
				}
				settings.add(new SettingEntry(
						context.getString(R.string.printer_setting_copy_label),
						context.getString(R.string.printer_setting_copy_format, 
								this.docPrintCopies)));
				break;
		}
		return settings;
	}
	
	/**
	 * 接続先アクセスポイントが設定されているアクセスポイントかを判定する。※現状はSSID名比較
	 * @param	context アプリケーションのコンテキスト
	 * @return	判定結果
	 */
	public boolean isSameAsConnectedAP(Context context) {
		// The comparison ignores case; a null current SSID or a null stored SSID gives false.
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		String apSsid = ConnectionTypeHelper.getConnectedSsid(context);
		if (apSsid != null && apSsid.equalsIgnoreCase(
				this.connectedSsid)) {
			return true;
		}
		return false;
	}

	@Override
	public void load(SharedPreferences preference) {
		// Superclass state loads first; missing keys fall back to -1 for the connection type, 1
		// copy, and ON for both border values.
		super.load(preference);
		this.nickname = preference.getString(KEY_NICKNAME, null);
		this.deviceId = preference.getString(KEY_DEVID, null);
		this.connectedSsid = preference.getString(KEY_CONNECTED_SSID, null);
		this.connectionType = preference.getInt(KEY_CONNECTION_TYPE, -1);
		this.imgPrintCopies = preference.getInt(KEY_IMG_PRINT_COPIES, 1);
		this.imgPrintBorder = preference.getString(KEY_IMG_PRINT_BORDER, "ON");
		this.docPrintCopies = preference.getInt(KEY_DOC_PRINT_COPIES, 1);
		this.docPrintBorder = preference.getString(KEY_DOC_PRINT_BORDER, "ON");
	}
	
	@Override
	public void save(SharedPreferences pref) {
		// Superclass state saves first, then each group is written by its own edit and synchronous
		// commit.
		super.save(pref);
		
		// 機器共通項目
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_NICKNAME, this.nickname);
		editor.putString(KEY_DEVID, this.deviceId);
		editor.putString(KEY_CONNECTED_SSID, this.connectedSsid);
		editor.putInt(KEY_CONNECTION_TYPE, this.connectionType);
		editor.commit();
		
		// フォトプリント
		editor = pref.edit();
		editor.putInt(KEY_IMG_PRINT_COPIES, this.imgPrintCopies);
		editor.putString(KEY_IMG_PRINT_BORDER, this.imgPrintBorder);
		editor.commit();
		
		// ドキュメントプリント
		editor = pref.edit();
		editor.putInt(KEY_DOC_PRINT_COPIES, this.docPrintCopies);
		editor.putString(KEY_DOC_PRINT_BORDER, this.docPrintBorder);
		editor.commit();
	}
	
	@Override
	public boolean supports(final int functionId) {
		switch (functionId) {
			case FUNCTION_ID_PHOTO: // fall-through
			case FUNCTION_ID_DOCUMENT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * 接続先固体名(SSID)を設定する。
	 * @param context コンテキスト
	 * @return true:取得成功 false:取得失敗
	 */
	public boolean updateConnectedApparatusName(Context context) {
		// On a null context or no current name the stored SSID is left unchanged and false is
		// returned.
		boolean result = false;
		if (context == null) {
			return result;
		}
		String ssid = ConnectionTypeHelper.getConnectedName(context);
		if (ssid == null) {
			return result;
		}
		this.connectedSsid = ssid;
		result = true;
		return result;
	}
}
