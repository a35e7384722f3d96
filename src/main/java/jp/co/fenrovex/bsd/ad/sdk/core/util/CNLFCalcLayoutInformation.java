/*
 * Declares a native routine that takes print settings and a layout-information struct, returns an
 * int status, and sits beside a shared static status field.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFPrintsettings;

/**
 * <p>
 * NetworkLayout 設定情報を算出するためのクラスです。<br />
 * @see jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFLayoutInformation
 * </p>
 * 
 * @brief 設定情報を算出
 */
public class CNLFCalcLayoutInformation {

	/**
	 * Runs in native code, so it throws UnsatisfiedLinkError if its library has not been loaded.
	 */
	public static native int WrapperCNLFCalcLayoutInformation(CNLFPrintsettings paprameterArray, 
																CNLFLayoutInformation information);

	public static int calcStatus; 
}
