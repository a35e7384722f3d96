package jp.co.fenrovex.bsd.ad.sdk.core.util;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

/**
 * <p>
 * NDKライブラリから psns 文字列を取得する。<br />
 * </p>
 * @brief psns 文字列を取得
 */
public class GetPsns {

	/**
	 * psns情報を返します.
	 * @param type 取得種別.
	 */
	public static String getPsnString( int type ) throws CLSS_Exception {
		// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Both
		// failures are rethrown as CLSS_Exception.
		try {
			return WrapperGetStr( type );
		} catch (UnsatisfiedLinkError e){
			throw new CLSS_Exception( "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)" );
		} catch (Exception e){
			throw new CLSS_Exception( e.toString() );
		}
	}
	
	public static native String WrapperGetStr( int type );

}
