/*
 * Parses a print configuration response together with its request XML and a page count through a
 * private native function. The result fills settings inherited from the print settings struct.
 * Only the response XML is kept in xml.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

public class CLSSConfigurationResponsePrint extends
		CLSSPrintSettingsInfo {
	public String xml = null;
	public static final String STR_ERROR = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

	public CLSSConfigurationResponsePrint() {
	}

	/**
	 * Parsing starts without calling init. After a general exception the fields are reset before
	 * CLSS_Exception is thrown. A missing library throws at once, with no reset.
	 */
	public CLSSConfigurationResponsePrint(String responseXml,
			String requestXml, int pageCount) throws CLSS_Exception {
		this.xml = responseXml;
		try {
			// 応答XMLを解析
			WrapperCLSSParseConfigurationResponsePrint(responseXml, requestXml,
					pageCount);
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(STR_ERROR);
		} catch (Exception e) {
			// parse後の変数を初期化
			super.init();
			throw new CLSS_Exception(e.toString());
		}
	}

	/*************************************************************************
	 *
	 *	P/Invoke実装（JNIからnative関数として呼び出し）
	 *
	 *************************************************************************/
	/**
	 * XML解析関数
	 *
	 * @param responseXml 応答XML
	 * @param requestXml  設定XML
	 * @param pageCount  ページ数
	 * @return 取り出した情報からの作業結果
	 */
	native private int WrapperCLSSParseConfigurationResponsePrint(String responseXml, String requestXml, int pageCount);
}
