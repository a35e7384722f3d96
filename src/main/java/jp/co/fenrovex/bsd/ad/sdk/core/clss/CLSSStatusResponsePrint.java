/*
 * Runs a native parse of a printer status response XML and turns the status data held in the
 * inherited CLSSStatusPrintInfo fields into battery, ink and status-detail objects. Both
 * constructors go through statusResponseInfo, which keeps the raw XML, calls init on the inherited
 * structure, then stores the native return code in result. A missing native library or any
 * exception during the parse surfaces as CLSS_Exception. The factory methods only read inherited
 * fields and build new objects.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDetailList;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDetailListInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;

/**
 * @brief Class-S management class
 *
 * Class-S management class.
 *
 */
public class CLSSStatusResponsePrint extends CLSSStatusPrintInfo {

	/**
	 * @brief Constructor.
	 *
	 * Constructor using XML string.
	 *
	 * @param[in]	statusResponseInfo_XML						Apiへ引き渡すXML
	 * @param[in]	modelCode									モデルコード
	 *
	 */
	public CLSSStatusResponsePrint( String statusResponseInfo_XML , int modelCode ) throws CLSS_Exception {

		// Passes null as the compatible code; otherwise the same as the three-argument
		// constructor.
		statusResponseInfo( statusResponseInfo_XML, null, modelCode );
	}

	/**
	 * @brief Constructor.
	 *
	 * Constructor using XML string.
	 *
	 * @param[in]	statusResponseInfo_XML						Apiへ引き渡すXML
	 * @param[in]	compatible									互換コード
	 * @param[in]	modelCode									モデルコード
	 *
	 */
	public CLSSStatusResponsePrint( String statusResponseInfo_XML , String compatible, int modelCode ) throws CLSS_Exception {

		statusResponseInfo( statusResponseInfo_XML, compatible, modelCode );
	}

	/**
	 * Raw native return code; nothing in this class checks it.
	 */
	public int	 result;
	public String	str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";
    public String xml;

	private void statusResponseInfo( String statusResponseInfo_XML , String compatible, int modelCode  ) {

		this.xml = statusResponseInfo_XML;

		try {

			super.init();
			this.result = WrapperCLSSParseStatusResponsePrint( statusResponseInfo_XML , compatible, modelCode);
		}
		catch( UnsatisfiedLinkError ule ) {

			// JNIフォルダ以下の実装物が正しく入っていない or loadLibraryしていない
			throw sneakyThrow(new CLSS_Exception(this.str_error));
		}
		catch( Exception e2 ) {

			super.init();
			// init runs again only on this path, not after a link failure. sneakyThrow lets the
			// checked CLSS_Exception leave this undeclared private method, and only e2.toString()
			// is kept as the message.
			throw sneakyThrow(new CLSS_Exception( e2.toString() ));
		}
	}

	public native int WrapperCLSSParseStatusResponsePrint( String xml, String compatible, int modelCode );

	/**
	 * @brief CLSSBatteryInfoクラス生成
	 *
	 * CLSSBatteryInfoクラス生成のFactoryクラス
	 *
	 */
	public CLSSBatteryInfo CLSSBatteryInfoFactory() {
		CLSSBatteryInfo _batteryInfo = null;

		// A null status array or a level of -1 means no battery data, so null is returned instead
		// of an empty object.
		if(	( batteryInfo_status == null ) || ( batteryInfo_level == -1 ) ) {
			return null;
		}

		_batteryInfo = new CLSSBatteryInfo();

		_batteryInfo.level = batteryInfo_level;

		// バッテリーステータス配列のチェック＆コピー
		if( batteryInfo_status != null ) {
			_batteryInfo.status = new int[batteryInfo_status.length];

			for( int i = 0; i < batteryInfo_status.length; i ++ ) {
				// Copies codes up to the first 0xffff entry; the new array is zero-filled, so that
				// slot and all later slots stay 0. Example: {3, 5, 0xffff, 7} becomes {3, 5, 0,
				// 0}.
				if( batteryInfo_status[i] != 0xffff ) {
					_batteryInfo.status [i] = batteryInfo_status[i];
				}
				else {
					break;
				}
			}
		}
		return _batteryInfo;
	}

	/**
	 * @brief CLSSInkInfo配列生成
	 *
	 * CLSSInkInfo配列生成のFactoryクラス
	 *
	 */
	public CLSSInkInfo[] CLSSInkInfoFactry() {

		CLSSInkInfo[] inkinfo = null;
		int num = 0;

		// The model array sets the count; the color, status, level and order arrays must be at
		// least as long, or ArrayIndexOutOfBoundsException escapes.
		if(inkinfo_model == null) {
			return null;
		}

		num = inkinfo_model.length;
		inkinfo = new CLSSInkInfo[num];

		for (int i = 0; i < num; i++) {
			inkinfo[i] = new CLSSInkInfo();
			inkinfo[i].model		= this.inkinfo_model[i];
			inkinfo[i].color		= this.inkinfo_color[i];
			inkinfo[i].inkstatus	= this.inkinfo_inkstatus[i];
			inkinfo[i].level		= this.inkinfo_level[i];
			inkinfo[i].order		= this.inkinfo_order[i];
		}
		return inkinfo;
	}

	public CLSSStatusDetailList CLSSStatusDetailListFactry() {

		CLSSStatusDetailList statusDetailList = null;
		statusDetailList = new CLSSStatusDetailList();
		statusDetailList.listNum = this.listNum;
		// A list object is always returned; with listNum 0 the info array is not created. A
		// negative listNum throws NegativeArraySizeException.
		if (statusDetailList.listNum != 0){
			statusDetailList.statusDatailListInfo = new CLSSStatusDetailListInfo[statusDetailList.listNum];
			for (int i = 0; i < this.listNum; i++) {
				statusDetailList.statusDatailListInfo[i] = new CLSSStatusDetailListInfo();
				statusDetailList.statusDatailListInfo[i].itemId			= this.itemId[i];
				statusDetailList.statusDatailListInfo[i].severity		= this.severity[i];
				statusDetailList.statusDatailListInfo[i].summary		= this.summary[i];
				statusDetailList.statusDatailListInfo[i].errorCode		= this.errorCode[i];
			}
		}
		return statusDetailList;
	}

	/**
	 * Throws a checked exception from a method that does not declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast makes the compiler treat the throwable as unchecked; the method never
		// returns, and its return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
