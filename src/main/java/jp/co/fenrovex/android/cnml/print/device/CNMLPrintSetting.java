/*
 * Holds one set of print settings for a printer and splits keys between two stores: keys that
 * JobAttributes maps to an attribute id go to a native settings object reached through JNI, and
 * the rest live in plain string fields on this instance. The two-argument constructor picks a
 * family name by setting type, creates and configures the native object, refreshes it and then
 * applies defaults. getValue, setValue, isEnabled and getContents route each key to the native or
 * the local store. Native reads go through createItemList, which caches the last key's choice list
 * and selected value; every native write or refresh clears that cache. valueToNative and
 * nativeToValue translate between UI and core spellings, and terminate releases the native object.
 */
package jp.co.fenrovex.android.cnml.print.device;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.device.AddressHolder;
import app.device.ValueLookup;
import app.network.codes.ResultCodes;
import app.printer.support.job.DeviceOptionKey;
import app.printer.support.job.JobAttributes;
import app.printer.support.settings.SendMode;
import app.printer.support.settings.values.BooleanValues;
import app.printer.support.settings.values.NormalMinValues;
import app.printer.support.settings.values.OnOffValues;
import app.printer.support.settings.values.OrientationValues;
import app.printer.support.settings.values.PagesPerSheetValues;
import app.printer.support.settings.values.ResolutionValues;
import app.support.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType;

/**
 * Print setting class
 * （プリント設定クラス）<br>
 */
public class CNMLPrintSetting implements ValueLookup {
    // ****************************************************************
    // Class variable (クラス変数)
    // ****************************************************************

    static {
        // Runs once when the class is initialized, before any native method declared below can be
        // called; if the library cannot be found, the JVM throws UnsatisfiedLinkError at this
        // point.
        System.loadLibrary("mprint");
    }

    // ****************************************************************
    // Value ranges (設定値の範囲)
    // ****************************************************************
    /** Value of maximum number of copies（最大印刷部数値）*/
    public static final int COPIES_VALUE_MAX = 99;

    /** Value of minimum number of copies（最小印刷部数値）*/
    public static final int COPIES_VALUE_MIN = 1;

    /** Minimum value for print page range（プリント範囲用の最小値）*/
    public static final int PRINT_RANGE_VALUE_MIN = 1;

    /** Maximum value for storage box number（ユーザーボックス番号用の最大値）*/
    public static final int USER_BOX_VALUE_MAX = 99;

    /** Minimum value for storage box number（ユーザーボックス番号用の最小値）*/
    public static final int USER_BOX_VALUE_MIN = 0;

    // ****************************************************************
    // Instance variables (インスタンス変数)
    // ****************************************************************
    /** Setting identification（プリント設定種別） */
    public final int mSettingType;

    /** Machine family name（機種名） */
    @Nullable
    public final String mFamilyName;

    /**
     * Opaque handle returned by nativeCnopSettingsNew and passed back as the object argument of
     * each native call. It stays null when there is no printer, no family name, or creation
     * returned null, and terminate resets it to null.
     */
    @Nullable
    public Object mNativeObject;

    /**
     * Local store for the "MarginType" key; checkFineValue only accepts members of
     * NormalMinValues.VALUES for it.
     */
    @Nullable
    public String mMarginType;

    /**
     * Decimal string for the first page; checkFineValue parses it when validating "PrintRangeTo",
     * so a To value must be at least this number.
     */
    @Nullable
    public String mPrintRangeFrom;

    /**
     * Decimal string for the last page; checkFineValue parses it when validating "PrintRangeFrom",
     * so a From value must not exceed this number.
     */
    @Nullable
    public String mPrintRangeTo;

    /**
     * Backs the key "NumberUpInDocument", not a key of its own name; only PagesPerSheetValues
     * members pass checkFineValue.
     */
    @Nullable
    public String mNumberUp;

    /**
     * Local store for "CheckUserWhenSecured", limited to OnOffValues members.
     */
    @Nullable
    public String mCheckUserWhenSecured;

    /**
     * Local store for "Resolution", limited to ResolutionValues members.
     */
    @Nullable
    public String mResolution;

    /**
     * Starts as an empty string; "DomainName" is one of the keys isEmptyEnable lets through, so
     * setValue accepts an empty value for it.
     */
    @Nullable
    public String mDomainName;

    /**
     * Local store for "UnusedPageRange", limited to BooleanValues members.
     */
    @Nullable
    public String mUnusedPageRange;

    /**
     * Cached enabled items for mLastKey, whose values createItemList has already converted to UI
     * spelling; null means nothing is cached.
     */
    @Nullable
    public List<NativeItem> mLastItemList;

    /**
     * Key whose native list is cached; createItemList queries the core only when the requested key
     * differs from this one.
     */
    @Nullable
    public String mLastKey;

    /**
     * Selected UI value for mLastKey, returned by getValue for attribute keys; null when no item
     * was selected.
     */
    @Nullable
    public String mLastValue;

    /**
     * Local store for "PageOrientation", limited to OrientationValues members.
     */
    @Nullable
    public String mPageOrientation;

    /**
     * Never null: both constructors set it to OFF and setPdlDebugMode ignores null.
     */
    @NonNull
    public SendMode mPdlDebugMode;

    /**
     * Defaults to the device model string from Build.MODEL and can be replaced through the
     * "UserName" local key.
     */
    @Nullable
    public String mUserName;

    /** Change staple location for 2up setting value flag (2UP印刷のステイプル集合設定値から一部変更するかフラグ) */
    public boolean mChangeStapleLocationFor2up;

    /**
     * Constructor<br>
     * （コンストラクタ）<br>
     *
     * @param settingType Setting identification（プリント設定種別）
     */
    public CNMLPrintSetting(int settingType) {
        // With no printer the family name stays null, so getValue answers only "PageSize" and
        // setValue always returns false; every other field gets the default of its value class.
        mLastKey = null;
        mLastValue = null;
        mLastItemList = null;
        mUserName = Build.MODEL;
        mMarginType = NormalMinValues.getDefault();
        // Both range ends start at 1, so the range is 1..1. In that state "PrintRangeFrom" = "2"
        // fails checkFineValue because 2 > 1, until "PrintRangeTo" is raised first.
        mPrintRangeFrom = String.valueOf(PRINT_RANGE_VALUE_MIN);
        mPrintRangeTo = String.valueOf(PRINT_RANGE_VALUE_MIN);
        mNumberUp = PagesPerSheetValues.getDefault();
        mCheckUserWhenSecured = OnOffValues.getDefault();
        mResolution = ResolutionValues.getDefault();
        mDomainName = "";
        mUnusedPageRange = BooleanValues.getDefault();
        mPageOrientation = OrientationValues.getDefault();
        mPdlDebugMode = SendMode.OFF;
        mNativeObject = null;
        mChangeStapleLocationFor2up = false;
        mSettingType = settingType;
        mFamilyName = null;
    }

    /**
     * Constructor<br>
     * （コンストラクタ）<br>
     *
     * @param printer       Printer（プリンタ）<br>
     * @param settingType   Setting identification（プリント設定種別）
     */
    public CNMLPrintSetting(@Nullable CNMLPrinter printer, int settingType) {
        // Starts from the same defaults as the one-argument constructor; the native part below
        // depends on the printer and the setting type.
        mLastKey = null;
        mLastValue = null;
        mLastItemList = null;
        mUserName = Build.MODEL;
        mMarginType = NormalMinValues.getDefault();
        mPrintRangeFrom = String.valueOf(PRINT_RANGE_VALUE_MIN);
        mPrintRangeTo = String.valueOf(PRINT_RANGE_VALUE_MIN);
        mNumberUp = PagesPerSheetValues.getDefault();
        mCheckUserWhenSecured = OnOffValues.getDefault();
        mResolution = ResolutionValues.getDefault();
        mDomainName = "";
        mUnusedPageRange = BooleanValues.getDefault();
        mPageOrientation = OrientationValues.getDefault();
        mPdlDebugMode = SendMode.OFF;
        mNativeObject = null;
        mChangeStapleLocationFor2up = false;
        mSettingType = settingType;
        // Without a printer no native object is created, and the instance behaves like one made
        // with the single-argument constructor.
        if (printer == null) {
            mFamilyName = null;
        } else {
            // 0: family name, 1: PDF direct family name
            switch (settingType) {
                case 0:
                    mFamilyName = printer.getFamilyName();
                    break;
                case 1:
                    mFamilyName = printer.getPdfDirectFamilyName();
                    break;
                // Any other setting type leaves the family name null, so the early return below
                // skips native creation.
                default:
                    mFamilyName = null;
                    break;
            }
            // Returning here leaves mNativeObject null and skips updateSettingSource and
            // initDefaultVaule; the instance then answers only "PageSize".
            if (mFamilyName == null) {
                return;
            }
            CNMLUtil.setDataPathToNative();
            boolean isBDLJpeg = false;
            // JPEG is chosen only when all three hold: the printer was not registered manually, it
            // reports BDL JPEG support, and it is not colour.
            if (!printer.isManuallyRegister() && printer.isBDLJpegSupport() && !printer.isColor()) {
                isBDLJpeg = true;
            }
            // Init native
            String address = null;
            String queueName = null;
            int languageCode = 0;
            HashMap params = printer.getDeviceOptionParams();
            // Any missing or mistyped entry throws and is swallowed, keeping whatever was read
            // before it. For example, if the address and queue are present but LANGUAGE_CODE is
            // absent, unboxing the null Integer throws and languageCode stays 0; a null map leaves
            // all three at their initial values.
            try {
                address = (String) params.get(DeviceOptionKey.ADDRESS);
                queueName = (String) params.get(DeviceOptionKey.CUPS_QUEUE_NAME);
                languageCode = (Integer) params.get(DeviceOptionKey.LANGUAGE_CODE);
            } catch (Exception ignored) {
            }
            // Creation may return null; the configuration block is then skipped, but
            // updateSettingSource and initDefaultVaule below still run.
            mNativeObject = nativeCnopSettingsNew(mFamilyName, isBDLJpeg,
                    address, queueName, languageCode);
            if (mNativeObject != null) {
                // Large paper is true for a manually registered printer; otherwise it is true only
                // when the feed direction string equals "1".
                boolean isLargePaper = printer.isManuallyRegister();
                if (!isLargePaper) {
                    String feed = printer.getPrintFeedDirection();
                    isLargePaper = "1".equals(feed);
                }
                nativeCnopSettingsSetLargePaper(mNativeObject, isLargePaper);
                // Country part of the default locale, for example "JP" for a Japanese locale.
                String locale = Locale.getDefault().getCountry();
                nativeCnopSettingsSetLocale(mNativeObject, locale);
                String userManagement = printer.getUserAuthenticationSupportType();
                // The authentication support type string is turned into an int by
                // ResultCodes.parseCode before being handed to the core.
                int usrManagement = ResultCodes.parseCode(userManagement);
                nativeCnopSettingsSetUsrManagement(mNativeObject, usrManagement);
                // Only a positive timestamp marks the settings as additionally updated; zero or a
                // negative value sends false.
                if (printer.getAdditionalUpdateTimestampForPrint() > 0) {
                    nativeCnopSettingsSetIsAdditionalUpdated(mNativeObject, true);
                } else {
                    nativeCnopSettingsSetIsAdditionalUpdated(mNativeObject, false);
                }
            }
            // The order matters: the refresh clears the cache before initDefaultVaule writes
            // defaults through setValue, which reads current values back.
            updateSettingSource(printer);
            initDefaultVaule(printer);
        }
    }

    // ****************************************************************
    // Public method (公開メソッド)
    // ****************************************************************

    /**
     * Refresh print setting values<br>
     * （プリント設定値を更新する）<br>
     *
     * @param printer   Printer（プリンタ)<br>
     */
    public void updateSettingSource(@Nullable CNMLPrinter printer) {
        // The core refreshes its data and the cached key, value and list are dropped, so the next
        // read queries the core again. Without a native object nothing happens.
        if (mNativeObject != null) {
            nativeCnopSettingsUpdate(mNativeObject);
            mLastKey = null;
            mLastValue = null;
            mLastItemList = null;
        }
    }

    /**
     * Get values of key for UI<br>
     * （UI用のキーに対応した値を取得する）
     *
     * @param key   Key
     * @return      Setting value
     */
    @Nullable
    @Override
    public String getValue(@Nullable String key) {
        // Routing: a null key gives null; with no family name only "PageSize" gets its default;
        // attribute keys read the cached selection; all other keys read the local fields.
        String value = null;

        if (key == null) {
            return value;
        }

        if (mFamilyName == null) {
            if ("PageSize".equals(key)) {
                value = CNMLPrintSettingPageSizeType.getDefault();
            }
        } else if (JobAttributes.hasAttributeId(key)) {
            // createItemList hits the core only when the key differs from mLastKey, so repeated
            // reads of one key return the cached mLastValue. A false result, for example for a
            // negative attribute id, yields null.
            if (createItemList(key)) {
                value = mLastValue;
            }
        } else {
            value = getLocalVal(key);
        }

        return value;
    }

    /**
     * Set values of key for UI<br>
     * （UI用のキーに対応したキー設定値を設定する）<br>
     *
     * @param key   Key
     * @param value Setting value
     * @return
     *      {@link Boolean#TRUE}如果该值是本机排他性的；
     *      {@link Boolean#FALSE}之他情况。
     */
    public boolean setValue(@Nullable String key, @Nullable String value) {
        // ********************************************************************
        // Return false if no family name is set
        // (機種名が未設定の場合はfalseを返却する)
        // ********************************************************************
        if (mFamilyName == null) {
            return false;
        }
        // ********************************************************************
        // Return false if key is invalid
        // (不正なキーの場合はfalseを返却する)
        // ********************************************************************
        if (key != null) {
            // ****************************************************************
            // Return false if setting disabled
            // (グレーアウトしている場合は設定しない)
            // ****************************************************************
            if (!isEnabled(key)) {
                return false;
            }
            // ****************************************************************
            // Return false if inputted value is empty
            // (空の値が入力されていた場合はfalseを返却する)
            // ****************************************************************
            boolean enableEmpty = isEmptyEnable(key);
            // Keys allowed by isEmptyEnable skip both this check and the unchanged check below, so
            // writing a password equal to its current value still reaches the store.
            if (!enableEmpty && AppHelper.isEmptyString(value)) {
                return false;
            }
            // ****************************************************************
            // Return false if no need to change
            // (値が変わらない設定の場合はfalseを返却する)
            // ****************************************************************
            String currentValue = getValue(key);
            // getValue returns the UI spelling and may fill the cache for this key as a side
            // effect, so value must also be in UI spelling ("Color", not "color") for the
            // comparison to hold.
            if (!enableEmpty && AppHelper.stringsEqual(value, currentValue)) {
                return false;
            }
            // ****************************************************************
            // Return false if inputted value is invalid
            // (不正な値が入力されていた場合はfalseを返却する)
            // ****************************************************************
            if (!checkFineValue(key, value)) {
                // Only local keys, "UserBox" and "Copies" have real range or membership checks;
                // every other key passes here and is left to the core.
                return false;
            }
            // ****************************************************************
            // Replace page size not in the list of choices
            // (選択肢にないページサイズは置き換える)
            // ****************************************************************
            String newValue = value;
            // When the requested size is missing from the choices, a "Ledger"/"11x17" pair is
            // swapped. For example, value "Ledger" with choices containing "11x17" but not
            // "Ledger" stores "11x17"; if neither spelling is offered, the default size is used. A
            // null choice list keeps the value unchanged.
            if ("PageSize".equals(key)) {
                List<AddressHolder> list = getContents(key);
                if (list != null) {
                    boolean isContained = false;
                    for (AddressHolder item : list) {
                        if (item != null && AppHelper.stringsEqual(value, item.address)) {
                            isContained = true;
                            break;
                        }
                    }
                    if (!isContained) {
                        List<String> items = new ArrayList<>();
                        for (AddressHolder item : list) {
                            items.add(item.address);
                        }
                        if ("Ledger".equals(value)
                                && items.contains("11x17")) {
                            newValue = "11x17";
                        } else if ("11x17".equals(value)
                                && items.contains("Ledger")) {
                            newValue = "Ledger";
                        } else {
                            newValue = CNMLPrintSettingPageSizeType.getDefault();
                        }
                    }
                }
            }
            // ****************************************************************
            // Setting value, return false if invalid setting
            // (値設定、無効な値を設定した時）の時はfalseを返却する
            // ****************************************************************
            boolean isExclusive = false;
            // Only ids above zero are written to the core; a key with an id of zero or less is
            // neither written nor sent to the local store.
            if (JobAttributes.hasAttributeId(key)) {
                int attributeId = JobAttributes.getAttributeId(key);
                if (attributeId > 0) {
                    // Translated to core spelling. For keys with a mapping, an unlisted value
                    // comes back null, for example "Duplex" = "Foo".
                    String paramStr = valueToNative(key, newValue);
                    if (!enableEmpty && AppHelper.isEmptyString(paramStr)) {
                        return false;
                    }
                    // The core reports whether the value is exclusive. The cache is cleared so the
                    // next read queries the core and reflects this write.
                    isExclusive = nativeCnopSettingsSetValue(attributeId, paramStr, mNativeObject);
                    Log2.logCall(2, this, "setValue", "排他フラグ：" + isExclusive);
                    mLastKey = null;
                    mLastValue = null;
                    mLastItemList = null;
                }
            } else {
                // setLocalVal returns false for keys it does not hold, and that result is ignored;
                // isExclusive stays false for all local writes.
                setLocalVal(key, newValue);
            }
            // ****************************************************************
            // If change execute mode to store, then reset an invalid store box
            // (実行モードをストアに変更した場合、不正なストアボックスを初期値に戻す)
            // ****************************************************************
            if ("JobExecMode".equals(key)
                    && "Store".equals(newValue)) {
                // Switching the mode to "Store" re-checks the box number. For example, "120" or a
                // non-numeric value fails the 0..99 range and is reset to "0" through a nested
                // setValue, whose result is ignored.
                String number = getValue("UserBox");
                if (!checkFineValue("UserBox", number)) {
                    setValue("UserBox", String.valueOf(USER_BOX_VALUE_MIN));
                }
            }

            // True only when the native write reported exclusivity; local writes and skipped
            // writes return false.
            return isExclusive;
        }
        return false;
    }

    /**
     * Check enable setting of key or not<br>
     * （対象キーがグレーアウトするかチェックする）<br>
     *
     * @param key   Request key（チェック要求キー）
     * @return      Enabled judgement（有効判定）<br>
     *              {@link Boolean#TRUE}:Enabled / {@link Boolean#FALSE}:Grayed-out
     */
    public boolean isEnabled(@Nullable String key) {
        // Local and unknown keys count as enabled. An attribute key counts as enabled only when
        // its cached list is non-empty, and the list keeps only enabled items with a known name,
        // so a key whose core items are all disabled reads as grayed out.
        boolean isEnable = true;
        if (mFamilyName == null && "PageSize".equals(key)) {
            isEnable = true;
        } else if (JobAttributes.hasAttributeId(key)) {
            if (createItemList(key)) {
                isEnable = (mLastItemList != null && mLastItemList.size() > 0);
            } else {
                isEnable = false;
            }
        }

        return isEnable;
    }

    /**
     * Check enable setting of key or not<br>
     * （対象キーがグレーアウトするかチェックする）<br>
     *
     * @param key   Request key（チェック要求キー）
     * @return      Enabled judgement（有効判定）<br>
     *              {@link Boolean#TRUE}:Enabled / {@link Boolean#FALSE}:Grayed-out
     */
    public boolean isEnableSettingKey(@Nullable String key) {
        // Asks the core directly instead of using the cached list. Unlike isEnabled, a null or
        // empty key or a missing native object gives false, and a key with an id of zero or less
        // gives true.
        if (key == null || key.length() <= 0) {
            return false;
        } else {
            if (mNativeObject == null) {
                return false;
            } else {
                int attrId = JobAttributes.getAttributeId(key);
                if (attrId > 0) {
                    return nativeCnopSettingsGetEnabled(attrId, mNativeObject);
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Get setting type<br>
     * （プリント設定種別を取得する）<br>
     *
     * @return Setting type（プリント設定種別）
     */
    public int getSettingType() {
        return mSettingType;
    }

    /**
     * Set PDL debug mode
     *
     */
    public void setPdlDebugMode(@Nullable SendMode sendMode) {
        // A null argument is ignored, which keeps mPdlDebugMode non-null.
        if (sendMode != null) {
            mPdlDebugMode = sendMode;
        }
    }

    /**
     * Get PDL debug mode
     *
     */
    @NonNull
    public SendMode getPdlDebugMode() {
        return mPdlDebugMode;
    }

    /**
     * Get machine name（機種名を取得する）
     *
     * @return      Machine name.（機種名）
     */
    @Nullable
    public String getFamilyName() {
        return mFamilyName;
    }

    /**
     * Get printer data value for JNI<br>
     * （JNI向けにプリンタのデータを取得する）<br>
     *
     * @return      Printer data value.<br>（プリンタのデータ値）
     */
    @Nullable
    public Object getNativeObject() {
        // Null when no native object was created or after terminate.
        return mNativeObject;
    }

    /**
     * Terminate control<br>
     * （終了処理を行う）<br>
     */
    public void terminate() {
        Log2.logMethod(3, this, "terminate", null);
        // After this call, updateSettingSource does nothing and isEnableSettingKey returns false.
        nativeCnopSettingsDestroy(mNativeObject);
        mNativeObject = null;
    }

    /**
     * There is need to conver value when set setting value.<br>
     * (UIからコアに渡す内容に変換が必要な場合に行う。）<br>
     *
     * @param key   Key
     * @param value Value
     * @return      After the conversion value.
     */
    @Nullable
    public static String valueToNative(@Nullable String key, @Nullable String value) {
        // For each key with a mapping, only the listed values translate and anything else yields
        // null; keys without a mapping pass through unchanged. For example, "ColorMode" =
        // "AutoColor" becomes "Auto".
        String retVal = null;
        if ("JobExecMode".equals(key)) {
            if ("Print".equals(value)) {
                retVal = "print";
            } else if ("Store".equals(value)) {
                retVal = "store";
            } else if ("Secured".equals(value)) {
                retVal = "secured";
            }
        } else if ("PageSize".equals(key)) {
            retVal = CNMLPrintSettingPageSizeType.valueToNative(value);
        } else if ("InputSlot".equals(key)) {
            // The input slot names are identical on both sides, but the chain still turns any
            // unlisted slot into null.
            if ("Auto".equals(value)) {
                retVal = "Auto";
            } else if ("Manual".equals(value)) {
                retVal = "Manual";
            } else if ("Cas1".equals(value)) {
                retVal = "Cas1";
            } else if ("Cas2".equals(value)) {
                retVal = "Cas2";
            } else if ("Cas3".equals(value)) {
                retVal = "Cas3";
            } else if ("Cas4".equals(value)) {
                retVal = "Cas4";
            } else if ("Cas5".equals(value)) {
                retVal = "Cas5";
            } else if ("Cas6".equals(value)) {
                retVal = "Cas6";
            } else if ("Cas7".equals(value)) {
                retVal = "Cas7";
            } else if ("Cas8".equals(value)) {
                retVal = "Cas8";
            } else if ("Cas9".equals(value)) {
                retVal = "Cas9";
            } else if ("Cas10".equals(value)) {
                retVal = "Cas10";
            }
        } else if ("ColorMode".equals(key)) {
            if ("Color".equals(value)) {
                retVal = "color";
            } else if ("Mono".equals(value)) {
                retVal = "mono";
            } else if ("AutoColor".equals(value)) {
                retVal = "Auto";
            }
        } else if ("Duplex".equals(key)) {
            // Long-edge duplex becomes "DuplexNoTumble" and short-edge becomes "DuplexTumble".
            if ("DuplexLongEdge".equals(value)) {
                retVal = "DuplexNoTumble";
            } else if ("DuplexShortEdge".equals(value)) {
                retVal = "DuplexTumble";
            } else if ("DuplexNone".equals(value)) {
                retVal = "None";
            }
        } else if ("Staple".equals(key)) {
            if ("True".equals(value)) {
                retVal = "True";
            } else if ("False".equals(value)) {
                retVal = "False";
            } else if ("Stapleless".equals(value)) {
                retVal = "Stapleless";
            }
        } else if ("StapleLocation".equals(key)) {
            if ("TopLeft".equals(value)) {
                retVal = "TopLeft";
            } else if ("TopRight".equals(value)) {
                retVal = "TopRight";
            } else if ("BottomLeft".equals(value)) {
                retVal = "BottomLeft";
            } else if ("BottomRight".equals(value)) {
                retVal = "BottomRight";
            }
        } else if ("AuthenticateWhenPrint".equals(key)) {
            // The values are inverted: UI "On" is sent as "False" and "Off" as "True";
            // nativeToValue applies the reverse.
            if ("On".equals(value)) {
                retVal = "False";
            } else if ("Off".equals(value)) {
                retVal = "True";
            }
        } else if ("UserManagement".equals(key)) {
            if ("ManagementOff".equals(value)) {
                retVal = "Off";
            } else if ("ManagementJobAccount".equals(value)) {
                retVal = "Dept";
            } else if ("ManagementUserAuthentication".equals(value)) {
                retVal = "User";
            }
        } else {
            // Keys without a mapping pass through unchanged, null included.
            retVal = value;
        }
        return retVal;
    }

    /**
     * There is need to conver value when get setting value.<br>
     * (コアからUIに渡す内容に変換が必要な場合に行う。）<br>
     *
     * @param key       Key（キー）
     * @param value     Value（値）
     * @return          After the conversion value.<br>（変換後の値）
     */
    @Nullable
    public static String nativeToValue(@Nullable String key, @Nullable String value) {
        // Inverse of valueToNative for the same keys, so the mappings round-trip. For example,
        // "ColorMode" = "Mono" goes out as "mono" and comes back as "Mono".
        String ret = null;
        if ("JobExecMode".equals(key)) {
            if ("print".equals(value)) {
                ret = "Print";
            } else if ("store".equals(value)) {
                ret = "Store";
            } else if ("secured".equals(value)) {
                ret = "Secured";
            }
        } else if ("PageSize".equals(key)) {
            ret = CNMLPrintSettingPageSizeType.nativeToValue(value);
        } else if ("InputSlot".equals(key)) {
            if ("Auto".equals(value)) {
                ret = "Auto";
            } else if ("Manual".equals(value)) {
                ret = "Manual";
            } else if ("Cas1".equals(value)) {
                ret = "Cas1";
            } else if ("Cas2".equals(value)) {
                ret = "Cas2";
            } else if ("Cas3".equals(value)) {
                ret = "Cas3";
            } else if ("Cas4".equals(value)) {
                ret = "Cas4";
            } else if ("Cas5".equals(value)) {
                ret = "Cas5";
            } else if ("Cas6".equals(value)) {
                ret = "Cas6";
            } else if ("Cas7".equals(value)) {
                ret = "Cas7";
            } else if ("Cas8".equals(value)) {
                ret = "Cas8";
            } else if ("Cas9".equals(value)) {
                ret = "Cas9";
            } else if ("Cas10".equals(value)) {
                ret = "Cas10";
            }
        } else if ("ColorMode".equals(key)) {
            if ("color".equals(value)) {
                ret = "Color";
            } else if ("mono".equals(value)) {
                ret = "Mono";
            } else if ("Auto".equals(value)) {
                ret = "AutoColor";
            }
        } else if ("Duplex".equals(key)) {
            if ("DuplexNoTumble".equals(value)) {
                ret = "DuplexLongEdge";
            } else if ("DuplexTumble".equals(value)) {
                ret = "DuplexShortEdge";
            } else if ("None".equals(value)) {
                ret = "DuplexNone";
            }
        } else if ("Staple".equals(key)) {
            if ("True".equals(value)) {
                ret = "True";
            } else if ("False".equals(value)) {
                ret = "False";
            } else if ("Stapleless".equals(value)) {
                ret = "Stapleless";
            }
        } else if ("StapleLocation".equals(key)) {
            if ("TopLeft".equals(value)) {
                ret = "TopLeft";
            } else if ("TopRight".equals(value)) {
                ret = "TopRight";
            } else if ("BottomLeft".equals(value)) {
                ret = "BottomLeft";
            } else if ("BottomRight".equals(value)) {
                ret = "BottomRight";
            }
        } else if ("AuthenticateWhenPrint".equals(key)) {
            // Reverses the inversion in valueToNative: core "True" reads as "Off" and "False"
            // reads as "On".
            if ("True".equals(value)) {
                ret = "Off";
            } else if ("False".equals(value)) {
                ret = "On";
            }
        } else if ("UserManagement".equals(key)) {
            if ("Off".equals(value)) {
                ret = "ManagementOff";
            } else if ("Dept".equals(value)) {
                ret = "ManagementJobAccount";
            } else if ("User".equals(value)) {
                ret = "ManagementUserAuthentication";
            }
        } else {
            // Values of keys without a mapping pass through as-is.
            ret = value;
        }
        return ret;
    }

    /**
     * Check combination of key values when there is need to set<br>
     * (キーと設定値の組み合わせが設定可能かチェックする)<br>
     *
     * @param key       Key
     * @param value     Value
     * @return          Determination result of setting check result
     *                  (設定チェック結果の判定)<br>
     *                  {@link Boolean#TRUE}:Possible (設定可能)<br>
     *                  {@link Boolean#FALSE}:Not possible (設定不可能)<br>
     */
    private boolean checkFineValue(@Nullable String key, @Nullable String value) {
        // The empty check comes first; keys allowed by isEmptyEnable fall through to the branches
        // below, which for all five of them is the final branch and returns true.
        boolean ret = false;
        if (!isEmptyEnable(key) && AppHelper.isEmptyString(value)) {
            ret = false;
        } else if ("NumberUpInDocument".equals(key)) {
            ret = PagesPerSheetValues.VALUES.contains(value);
        } else if ("CheckUserWhenSecured".equals(key)) {
            ret = OnOffValues.VALUES.contains(value);
        } else if ("MarginType".equals(key)) {
            ret = NormalMinValues.VALUES.contains(value);
        } else if ("UserBox".equals(key)) {
            int ivalue = -1;
            // Integer.valueOf throws NumberFormatException for null and for non-numeric text;
            // ivalue then stays -1, which is below USER_BOX_VALUE_MIN and is rejected. For
            // example, "0" and "99" pass, while "100" fails.
            try {
                ivalue = Integer.valueOf(value);
            } catch (NumberFormatException e) {
            }
            if (USER_BOX_VALUE_MIN <= ivalue && ivalue <= USER_BOX_VALUE_MAX) {
                ret = true;
            } else {
                ret = false;
            }
        } else if ("Copies".equals(key)) {
            int ivalue = -1;
            // Same pattern for copies in 1..99. For example, "0" or "abc" fails, and "5" passes.
            try {
                ivalue = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                Log2.printTrace(e);
            }
            if (COPIES_VALUE_MIN <= ivalue && ivalue <= COPIES_VALUE_MAX) {
                ret = true;
            } else {
                ret = false;
            }
        } else if ("PrintRangeFrom".equals(key)) {
            int ivalue = -1;
            int ivalue_to = 0;
            // From must be at least 1 and no greater than the stored To. If value parses but
            // mPrintRangeTo does not, ivalue_to stays 0 and the check fails.
            try {
                ivalue = Integer.valueOf(value);
                ivalue_to = Integer.valueOf(mPrintRangeTo);
            } catch (NumberFormatException e) {
                Log2.printTrace(e);
            }
            if (PRINT_RANGE_VALUE_MIN <= ivalue && ivalue <= ivalue_to) {
                ret = true;
            } else {
                ret = false;
            }
        } else if ("PrintRangeTo".equals(key)) {
            int ivalue = -1;
            int ivalue_from = 0;
            // To must be at least 1 and at least the stored From. To change 1..1 into 4..8, set To
            // "8" first and then From "4"; setting From "4" first fails because 4 > 1.
            try {
                ivalue = Integer.valueOf(value);
                ivalue_from = Integer.valueOf(mPrintRangeFrom);
            } catch (NumberFormatException e) {
                Log2.printTrace(e);
            }
            if (PRINT_RANGE_VALUE_MIN <= ivalue && ivalue >= ivalue_from) {
                ret = true;
            } else {
                ret = false;
            }
        } else if ("Resolution".equals(key)) {
            ret = ResolutionValues.VALUES.contains(value);
        } else if ("UnusedPageRange".equals(key)) {
            ret = BooleanValues.VALUES.contains(value);
        } else if ("PageOrientation".equals(key)) {
            ret = OrientationValues.VALUES.contains(value);
        } else {
            // Every other key, including all attribute keys, passes; the core decides whether
            // those values are accepted.
            ret = true;
        }
        return ret;
    }

    /**
     * Get the list of alternative values of print settings<br>
     * (プリント設定の選択肢一覧を取得する)<br>
     *
     * @param key:      The identifer of print setting<br>
     *                  （プリント設定のidentifier）
     * @return          List of alternative values of print settings<br>
     *                  （プリント設定の選択肢一覧）
     */
    @Nullable
    public List<AddressHolder> getContents(@Nullable String key) {
        // Returns null with no family name and for document attributes. Local keys get a list
        // built from their value class, with the current field marked as selected. An unrecognised
        // local key yields an empty list rather than null.
        List<AddressHolder> items = null;
        if (mFamilyName == null) {
            return items;
        }
        if (JobAttributes.isDocumentAttribute(key)) {
            return items;
        }
        if (!JobAttributes.hasAttributeId(key)) {
            items = new ArrayList<>();
            if ("NumberUpInDocument".equals(key)) {
                List<String> list = PagesPerSheetValues.getValues();
                String value = mNumberUp;
                for (String s : list) {
                    items.add(createSettingItem(key, s, value));
                }
            }
            if ("CheckUserWhenSecured".equals(key)) {
                List<String> list = OnOffValues.getValues();
                String value = mCheckUserWhenSecured;
                for (String s : list) {
                    items.add(createSettingItem(key, s, value));
                }
            }
            if ("MarginType".equals(key)) {
                List<String> list = NormalMinValues.getValues();
                String value = mMarginType;
                for (String s : list) {
                    items.add(createSettingItem(key, s, value));
                }
            }
            if ("Resolution".equals(key)) {
                List<String> list = ResolutionValues.getValues();
                String value = mResolution;
                for (String s : list) {
                    items.add(createSettingItem(key, s, value));
                }
            }
            if ("UnusedPageRange".equals(key)) {
                List<String> list = BooleanValues.getValues();
                String value = mUnusedPageRange;
                for (String s : list) {
                    items.add(createSettingItem(key, s, value));
                }
            }
            if ("PageOrientation".equals(key)) {
                List<String> list = OrientationValues.getValues();
                String value = mPageOrientation;
                for (String s : list) {
                    items.add(createSettingItem(key, s, value));
                }
            }
        } else {
            // Uses the cached list, whose values are already in UI spelling. The result is null
            // when createItemList fails or the list is empty.
            if (createItemList(key) && mLastItemList != null) {
                int size = mLastItemList.size();
                if (size > 0) {
                    items = new ArrayList<>(size);
                    for (NativeItem it : mLastItemList) {
                        if (it != null) {
                            items.add(new AddressHolder(key, it.mValue,
                                    it.mEnable, it.mSelect));
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Generated list of settings of print<br>
     * (プリント設定一覧を生成する)<br>
     *
     * @param key:      The identifer of print setting<br>
     *                  （プリント設定のidentifier）
     * @return          Whether the list is available<br>
     *                  （一覧が取得できたか）
     */
    private boolean createItemList(@Nullable String key) {
        // Returns true for any attribute key with a non-negative id, even when the core returned
        // no items. When the key matches mLastKey, no query is made, coreItems stays null, and the
        // cache is left untouched.
        boolean ret = true;
        if (key == null) {
            ret = false;
        } else if (!JobAttributes.hasAttributeId(key)) {
            ret = false;
        } else {
            List<NativeItem> items = new ArrayList<>();
            String selVal = null;
            NativeItem[] coreItems = null;
            if (!key.equals(mLastKey)) {
                int attrId = JobAttributes.getAttributeId(key);
                if (attrId < 0) {
                    return false;
                } else {
                    coreItems = nativeCnopSettingsGetDataList(attrId, mNativeObject);
                }
            }
            if (coreItems != null) {
                for (NativeItem coreItem : coreItems) {
                    if (coreItem != null) {
                        int attr = coreItem.mKey;
                        // Each item's own mKey is mapped to a name for conversion; items with an
                        // unknown id or a false mEnable are dropped.
                        String name = JobAttributes.ID_TO_NAME.get(attr);
                        if (name != null && coreItem.mEnable) {
                            // Overwrites mValue in place with the UI spelling, so the cached items
                            // hold UI values.
                            coreItem.mValue = nativeToValue(name,
                                    coreItem.mValue);
                            // For document attributes, the last kept item becomes the selection
                            // whatever its mSelect is; otherwise it is the last item with mSelect
                            // set. For example, with items A, B (selected) and C, an ordinary key
                            // selects "B" and a document attribute selects "C".
                            if (JobAttributes.DOCUMENT_ATTRIBUTES.contains(key)) {
                                selVal = coreItem.mValue;
                            } else if (coreItem.mSelect) {
                                selVal = coreItem.mValue;
                            }
                            items.add(coreItem);
                        }
                    }
                }
            }
            // The cache is written only on a miss. A null core result stores an empty list and a
            // null value, which makes isEnabled report the key as grayed out.
            if (!key.equals(mLastKey)) {
                mLastKey = key;
                mLastValue = selVal;
                mLastItemList = items;
            }
        }
        return ret;
    }

    /**
     * Set initial value of setting value<br>
     * (印刷設定値の初期値を設定する)<br>
     *
     * @param printer   Printer（対象プリンタ)<br>
     */
    private void initDefaultVaule(@NonNull CNMLPrinter printer) {
        // Set the default page size
        // (ページサイズの初期値を設定する)
        setValue("PageSize", CNMLPrintSettingPageSizeType.getDefault());

        // If additional update is available but its timestamp is not set,
        // set User Management to off.
        // (追加更新が利用可能で更新日時が未設定の場合は「ユーザ管理」をOFFに設定する)
        if (printer.isAvailableAdditionalUpdateForPrint()
                && printer.getAdditionalUpdateTimestampForPrint() <= 0) {
            // Both defaults go through setValue, so they are subject to its enabled, unchanged and
            // value checks; a default page size missing from the choices is replaced there.
            // "ManagementOff" reaches the core as "Off" after valueToNative.
            setValue("UserManagement", "ManagementOff");
        }
    }

    /**
     * Create setting item<br>
     * (設定項目を生成する)<br>
     *
     * @param key:      The identifer of print setting<br>
     *                  （プリント設定のidentifier）
     * @param value:    The value of print setting<br>
     *                  （プリント設定該当値）
     * @param curValue: Currently set value of print setting<br>
     *                  （プリント設定の現在値）
     * @return          Setting item<br>
     *                  (設定項目)
     */
    public static AddressHolder createSettingItem(@Nullable String key, @Nullable String value,
                                                  @Nullable String curValue) {
        // Items are always enabled; an item is selected only when curValue is non-null and equal
        // to value. For example, curValue "2" selects the item whose value is "2".
        boolean select = false;
        if (curValue != null) {
            select = curValue.equals(value);
        }
        return new AddressHolder(key, value, true, select);
    }

    /**
     * Get setting value(local variable)<br>
     * (設定値取得(ローカル変数))<br>
     *
     * @param key       Key（キー）
     * @return          Setting value<br>（設定値）
     */
    @Nullable
    public String getLocalVal(@Nullable String key) {
        // Only the fields of this class are read; keys such as "Copies" or "UserBox" return null
        // here.
        String value = null;
        if ("UserName".equals(key)) {
            value = mUserName;
        } else if ("MarginType".equals(key)) {
            value = mMarginType;
        } else if ("PrintRangeFrom".equals(key)) {
            value = mPrintRangeFrom;
        } else if ("PrintRangeTo".equals(key)) {
            value = mPrintRangeTo;
        } else if ("NumberUpInDocument".equals(key)) {
            value = mNumberUp;
        } else if ("CheckUserWhenSecured".equals(key)) {
            value = mCheckUserWhenSecured;
        } else if ("Resolution".equals(key)) {
            value = mResolution;
        } else if ("DomainName".equals(key)) {
            value = mDomainName;
        } else if ("UnusedPageRange".equals(key)) {
            value = mUnusedPageRange;
        } else if ("PageOrientation".equals(key)) {
            value = mPageOrientation;
        }
        return value;
    }

    /**
     * Set local variable of setting value<br>
     *（設定値をローカルの変数へ設定する）<br>
     *
     * @param key       Key（キー）
     * @param value     Setting value（設定値）
     */
    public boolean setLocalVal(@Nullable String key, @Nullable String value) {
        // Stores without validation and returns false, storing nothing, for unknown keys. setValue
        // runs checkFineValue first, but direct callers bypass it.
        boolean result = true;
        if ("UserName".equals(key)) {
            mUserName = value;
        } else if ("MarginType".equals(key)) {
            mMarginType = value;
        } else if ("PrintRangeFrom".equals(key)) {
            mPrintRangeFrom = value;
        } else if ("PrintRangeTo".equals(key)) {
            mPrintRangeTo = value;
        } else if ("NumberUpInDocument".equals(key)) {
            mNumberUp = value;
        } else if ("CheckUserWhenSecured".equals(key)) {
            mCheckUserWhenSecured = value;
        } else if ("Resolution".equals(key)) {
            mResolution = value;
        } else if ("DomainName".equals(key)) {
            mDomainName = value;
        } else if ("UnusedPageRange".equals(key)) {
            mUnusedPageRange = value;
        } else if ("PageOrientation".equals(key)) {
            mPageOrientation = value;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Check whether an empty value is allowed for the key<br>
     * （対象キーが空の値を許可するかをチェックする）<br>
     *
     * @param key   Key（キー）
     * @return      result（結果）<br>
     *              {@link Boolean#TRUE}Empty value allowed（空値可）<br>
     *              {@link Boolean#FALSE}Others（以外）<br>
     */
    public static boolean isEmptyEnable(@Nullable String key) {
        // For these keys, setValue skips both the empty check and the unchanged check, and
        // checkFineValue lets empty values through.
        return "JobAccountID".equals(key)
                || "JobAccountPassword".equals(key)
                || "SecuredPassword".equals(key)
                || "UserAuthenticationPassword".equals(key)
                || "DomainName".equals(key);
    }

    /**
     * Change staple location for 2up setting value flag setting<br>
     * （2UP印刷のステイプル位置を変更するかフラグを設定する）<br>
     *
     * @param changeStapleLocationFor2up Change staple location for 2up setting value flag<br>
     *               （ステイプル位置を変更するかフラグ）
     */
    public void setChangeStapleLocationFor2up(boolean changeStapleLocationFor2up) {
        // Plain flag: it is stored here and read back through isChangeStapleLocationFor2up.
        mChangeStapleLocationFor2up = changeStapleLocationFor2up;
    }

    /**
     * Check change staple location for 2up setting value flag<br>
     * （2UP印刷のステイプル位置を変更するかフラグを確認する）<br>
     *
     * @return <code>true</code>    Change staple location for 2up<br>
     *                              （ステイプル位置を変更する）<br>
     *         <code>false</code>   Not change staple location for 2up<br>
     *                              （ステイプル位置を変更しない）<br>
     */
    public boolean isChangeStapleLocationFor2up() {
        return mChangeStapleLocationFor2up;
    }

    /**
     * Native item<br>
     * （CNMLPrintSettingのコア用項目クラス）<br>
     */
    public static class NativeItem {
        /** Print setting identifier（プリント設定識別） */
        public final int mKey;

        /** Print setting value（プリント設定値） */
        @Nullable
        public String mValue;

        /** Enabled（有効か） */
        public final boolean mEnable;

        /** Selected（選択されているか） */
        public final boolean mSelect;

        /**
         * Constructor<br>
         * （コンストラクタ）<br>
         *
         * @param attrId    Print setting identifier（プリント設定識別）
         * @param value     Print setting value（プリント設定値）
         * @param enable    Grayed-out（グレーアウト）
         *                  {@link Boolean#TRUE} Valid（有効）<br>
         *                  {@link Boolean#FALSE} Grayed-out（グレーアウト）<br>
         * @param select    Selected（選択）
         *                  {@link Boolean#TRUE} Select（選択）<br>
         *                  {@link Boolean#FALSE} Not select（非選択）<br>
         */
        public NativeItem(int attrId, @Nullable String value,
                          boolean enable, boolean select) {
            super();
            mKey = attrId;
            // mValue is the only non-final field because createItemList rewrites it with the UI
            // spelling.
            mValue = value;
            mEnable = enable;
            mSelect = select;
        }
    }

    /**
     * Returns the exclusive flag that setValue passes back to its caller; the third argument is
     * the native handle.
     */
    public static native boolean nativeCnopSettingsSetValue(int attrID, String value, Object name);

    /**
     * A null return means creation failed; the constructor then skips the large-paper, locale,
     * user-management and update settings.
     */
    @Nullable
    public static native Object nativeCnopSettingsNew(String familyName, boolean isBDLJpeg,
                                                      String address, String queueName,
                                                      int languageCode);

    public static native void nativeCnopSettingsSetIsAdditionalUpdated(Object obj,
                                                                       boolean isAdditionalUpdated);
    public static native void nativeCnopSettingsSetLargePaper(Object obj, boolean isLargePaper);
    public static native void nativeCnopSettingsSetLocale(Object obj, String locale);
    public static native void nativeCnopSettingsSetUsrManagement(Object obj, int serverEnable);
    /**
     * updateSettingSource ignores the int result.
     */
    public static native int nativeCnopSettingsUpdate(Object obj);
    public static native void nativeCnopSettingsDestroy(Object obj);
    /**
     * Per-attribute enabled query used only by isEnableSettingKey.
     */
    public static native boolean nativeCnopSettingsGetEnabled(int attrID, Object name);

    /**
     * The array and its elements may be null; createItemList skips null elements, disabled
     * elements and elements with unknown ids.
     */
    @Nullable
    public static native NativeItem[] nativeCnopSettingsGetDataList(int attrID, Object obj);
}
