/*
 * Parses a device configuration response XML through a native JNI function into fields inherited
 * from the configuration info struct. The constructor clears those fields first, and again when
 * parsing throws, then turns the failure into CLSS_Exception.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;

public class CLSSConfigurationResponseDevice extends
		CLSSConfigurationDeviceInfo {
	public String xml = null;
	public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

	public CLSSConfigurationResponseDevice() {
		// parse後の変数を初期化
		super.init();
	}

	public CLSSConfigurationResponseDevice(String xml) throws CLSS_Exception{
		this.xml = xml;
		try{
			// parse後の変数を初期化
			super.init();
			// 応答XMLを解析
			WrapperCLSSParseConfigurationResponseDevice(xml);
		}catch(UnsatisfiedLinkError e){
			throw new CLSS_Exception(str_error);
		}catch(Exception e){
			// parse後の変数を初期化
			super.init();
			// Unlike the capability parse, this rethrow carries only the message, with no numeric
			// code.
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
	 * @param xml_ xmlデータ
	 * @return 取り出した情報からの作業結果
	 */
	native public int WrapperCLSSParseConfigurationResponseDevice(String xml_);
}
