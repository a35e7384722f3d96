/*
 * Looks up print media settings for one media type from a stored capability response XML, using a
 * native parser. Each get call resets the inherited fields, parses for the given type and returns
 * this same object. A later get therefore overwrites an earlier result.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;

public class CLSSCapabilityResponsePrintMediaMap extends
		CLSSPrintMediaMapInfo {
	public String xml = null;
	public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

	public CLSSCapabilityResponsePrintMediaMap(String xml) {
		this.xml = xml;
	}

	public CLSSPrintMediaMapInfo get(int mediatype) {
		try{
			// parse後の変数を初期化
			super.init();
			// 応答XMLを解析
			WrapperCLSSParseCapabilityResponsePrintMediaMap(xml, mediatype);
		}catch(UnsatisfiedLinkError e){
			throw sneakyThrow(new CLSS_Exception(str_error));
		}catch(Exception e){
			throw sneakyThrow(new CLSS_Exception(e.toString(), -3));
		}
		return this;
	}

	// 検査例外をthrows宣言なしで送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/*************************************************************************
	 *
	 *	P/Invoke実装(JNIからnative関数として呼び出し)
	 *
	 *************************************************************************/
	/**
	 * XML解析関数
	 *
	 * @param xml_ xmlデータ
	 * @param mediatype　媒体種類
	 * @return 取り出した情報からの作業結果
	 */
	native public int WrapperCLSSParseCapabilityResponsePrintMediaMap(String xml_, int mediatype);
}
