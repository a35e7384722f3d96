/*
 * Holds a device capability response XML and hands it to native JNI functions, both for parsing
 * and for service queries. The XML constructor resets the inherited parse fields with init before
 * parsing, and again if parsing fails. hasService passes the stored xml to native code again on
 * every call.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCapabilityDeviceInfo;

public class CLSSCapabilityResponseDevice extends CLSSCapabilityDeviceInfo {
	public String xml = null;
	public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

	public CLSSCapabilityResponseDevice() {
		// parse後の変数を初期化
		super.init();
	}

	public CLSSCapabilityResponseDevice(String xml) throws CLSS_Exception{
		this.xml = xml;
		try{
			// parse後の変数を初期化
			super.init();
			// 応答XMLを解析
			WrapperCLSSParseCapabilityResponseDevice(xml);
		}catch(UnsatisfiedLinkError e){
			// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. It
			// maps to str_error with no numeric code.
			throw new CLSS_Exception(str_error);
		}catch(Exception e){
			// parse後の変数を初期化
			super.init();
			// Any other parse failure is rethrown with code -3, after the fields are reset.
			throw new CLSS_Exception(e.toString(), -3);
		}
	}

	/**
	 * The native result is returned as is. After the no-arg constructor, xml is still null and is
	 * passed on unchanged.
	 */
	public int hasService(int service) throws CLSS_Exception {
		try{
			// 応答XMLを解析
			return WrapperCLSSParseCapabilityResponseDeviceHasService(xml, service);
		}catch(UnsatisfiedLinkError e){
			throw new CLSS_Exception(str_error);
		}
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
	 * @return 取り出した情報からの作業結果
	 */
	native public int WrapperCLSSParseCapabilityResponseDevice(String xml_);
	native public int WrapperCLSSParseCapabilityResponseDeviceHasService(String xml_, int service);
}
