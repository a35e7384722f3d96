/*
 * Static helpers that pass printer model IDs, status data and print settings to native functions,
 * plus plain Java lookups over CLSSInputbinInfo arrays. Most wrappers share one pattern: an
 * UnsatisfiedLinkError becomes CLSS_Exception with STR_ERROR, and any other Exception becomes
 * CLSS_Exception carrying its toString text, usually with code -3 or the native return code.
 * getTray and the getAutoPrintSettings overloads throw through sneakyThrow, while
 * isSamesizeConfigSupportPrinter calls its native with no wrapping. The lookups return 65535
 * (0xFFFF) for not found and take the first match.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCorrespondPaperSize;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEidInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInputbinInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;

/**
 * @brief  Class-S utility management class
 *
 * Class-S utility management class.
 *
 */
public final class CLSSUtility {

	/**
	 * Message for every CLSS_Exception raised when a native method cannot be linked, for example
	 * when the library was never loaded.
	 */
	public static final String STR_ERROR = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    /**
     * @brief エラーコードチェック
     *
     * エラーコードをチェックする
     *
     * @param[in]	support_codeID	モデルID
     * @param[in]	listNum			エラーコードの数
     * @param[in]	errorCode		エラーコード
     *
     * @throws CLSS_Exception
     */
    public static int CLSSCheckCartridgeErrCode(String support_codeID, int listNum, String[] errorCode) throws CLSS_Exception{

    	try {

    		// Both overloads end in this same native check, and the native code alone decides the
    		// returned value; no input is checked for null here.
    		return WrapperCLSSCheckCartridgeErrCode(support_codeID, listNum , errorCode);
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw new CLSS_Exception(STR_ERROR);
    	}
    	catch( Exception e2 ) {

    		// Runtime exceptions from the native call are rewrapped with code -3;
    		// UnsatisfiedLinkError is an Error, not an Exception, so only the branch above handles
    		// it.
    		throw new CLSS_Exception( e2.toString(), -3 );
    	}
    }

	public static native int WrapperCLSSCheckCartridgeErrCode(String support_codeID, int listNum, String[] errorCode);

    /**
     * @brief エラーコードチェック
     *
     * エラーコードをチェックする
     *
     * @param[in]	statusPrintInfo	CLSSStatusPrintInfo構造体
     *
     * @throws CLSS_Exception
     */
    public static int CLSSCheckCartridgeErrCode(CLSSStatusPrintInfo statusPrintInfo) throws CLSS_Exception{

    	try {

    		// A null statusPrintInfo raises NullPointerException inside the try, which the generic
    		// branch turns into CLSS_Exception with code -3.
    		return WrapperCLSSCheckCartridgeErrCode(statusPrintInfo.support_codeID, statusPrintInfo.listNum , statusPrintInfo.errorCode);
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw new CLSS_Exception(STR_ERROR);
    	}
    	catch( Exception e2 ) {

    		throw new CLSS_Exception( e2.toString(), -3 );
    	}

    }

    /**
     * @brief InputbinIDからInputbinを取得
     *
     * InputbinIDからInputbinを取得する
     *
     * @param[in]	clssInputbinInfo	輸送のInputbin情報メンバの配列へのポインタ
     * @param[in]	inputbinID			InputbinID
     *
     * @return 		Inputbinを返す。InputbinIDに対応するInputbinが存在しない場合は"0xFFFF"を返す。
     *
     * @throws なし
     */
	public static int CLSSConvertInputbinId2Inputbin(CLSSInputbinInfo[] clssInputbinInfo,int inputbinID){

		// src == null
		int result = 65535;
		// A null array returns 65535; a null element is not checked and throws
		// NullPointerException to the caller.
		if(clssInputbinInfo == null) {
			return result;
		}

		// search
		for (int i=0; i< clssInputbinInfo.length; i++){
			// Linear scan where the first match wins, so duplicate IDs resolve to the earliest
			// element. Example: entries {inputbinid 2, inputbin 10} and {inputbinid 2, inputbin
			// 11} searched with inputbinID 2 return 10.
			if(clssInputbinInfo[i].inputbinid == inputbinID){
				result = clssInputbinInfo[i].inputbin;
				break;
			}
		}

		return result;
	}

    /**
     * @brief InputbinからInputbinIDを取得
     *
     * InputbinからInputbinIDを取得する
     *
     * @param[in]	clssInputbinInfo	輸送のInputbin情報メンバの配列へのポインタ
     * @param[in]	inputbin			Inputbin
     *
     * @return 		InputbinIDを返す。Inputbinに対応するInputbinIDが存在しない場合は"0xFFFF"を返す。
     *
     * @throws なし
     */
	public static int CLSSConvertInputbin2InputbinId(CLSSInputbinInfo[] clssInputbinInfo,int inputbin){

		int result = 65535;

		if(clssInputbinInfo == null) {
			return result;
		}

		// search
		for (int i=0; i< clssInputbinInfo.length; i++){
			// Reverse of the ID-to-bin lookup with the same first-match rule; no matching inputbin
			// leaves the result at 65535.
			if(clssInputbinInfo[i].inputbin == inputbin){
				result = clssInputbinInfo[i].inputbinid;
				break;
			}
		}

		return result;
	}
    /**
     * @brief InputbinIDから給紙方向の用紙サイズ幅を取得
     *
     * InputbinIDから給紙方向の用紙サイズ幅を取得する
     *
     * @param[in]	inputbinInfo		Input-Bin情報
     * @param[in]	inputBinNums		InputbinID配列数
     * @param[in]	statusprintinfo		プリントステータス情報
     * @param[in]	mediaCode			メディアコード
     *
     * @return 		給紙方向の用紙サイズ幅
     *
     * @throws CLSS_Exception
     */
    public static long CLSSInputBinIdToBinWidth(CLSSInputbinInfo[] inputbinInfo, int inputBinNums, CLSSStatusPrintInfo statusprintinfo, int mediaCode) throws CLSS_Exception {
    	long result = 0;

    	// パラメーターの準備
    	int[] inputbin   = new int[inputBinNums];
    	// inputBinNums sets how many leading elements are copied into parallel arrays; a value
    	// above the array length throws ArrayIndexOutOfBoundsException and a negative one
    	// NegativeArraySizeException, both before the try, so neither becomes CLSS_Exception.
    	int[] inputbinid = new int[inputBinNums];
    	for(int i=0; i<inputBinNums; i++ ) {
    		inputbin[i]			= inputbinInfo[i].inputbin;
    		inputbinid[i]		= inputbinInfo[i].inputbinid;
    	}

    	try {

    		// The first set of bins comes from inputbinInfo, the second from statusprintinfo's
    		// bininfo_number and bininfo_current_papersize_width, with its length taken from
    		// bininfo_number; a null statusprintinfo or bininfo_number fails inside the try and
    		// becomes CLSS_Exception with code -3.
    		result = WrapperCLSSInputBinIdToBinWidth(
    									inputbin, inputbinid, inputBinNums,
    									statusprintinfo.bininfo_number, statusprintinfo.bininfo_current_papersize_width, statusprintinfo.bininfo_number.length,
    									mediaCode);
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw new CLSS_Exception(STR_ERROR);
    	}
    	catch( Exception e2 ) {

    		throw new CLSS_Exception( e2.toString(), -3 );
    	}

    	return result;
    }

	public static native long WrapperCLSSInputBinIdToBinWidth( int[] inputbin_ref, int[] inputbinid_ref, int ref_bin_len,
													  int[] inputbin_self, long[] papersize_width, int self_bin_len, int target_media_Type);
    /**
     * @brief Inputbinからinputbin_infoの配列のindexを検索
     *
     * Inputbinからinputbin_infoの配列のindexを検索する
     *
     * @param[in]	clssInputbinInfo	輸送のInputbin情報メンバの配列へのポインタ
     * @param[in]	inputbin			Inputbin
     *
     * @return 		一致した要素のindexを返す。Inputbinに一致する要素が存在しない場合は"0xFFFF"
     *
     * @throws なし
     */
	public static int CLSSSearchInputbinInfoIndexByInputbin(CLSSInputbinInfo[] clssInputbinInfo,int inputbin){

		// src == null
		int result = 65535;

		// Returns the position of the first element whose inputbin matches, or 65535 for a null
		// array or no match.
		if(clssInputbinInfo == null) {
			return result;
		}

		// search
		for (int i=0; i< clssInputbinInfo.length; i++){
			if(clssInputbinInfo[i].inputbin == inputbin){
				result = i;
				break;
			}
		}

		return result;
	}

    /**
     * @brief InputbinIDからinputbin_infoの配列のindexを検索
     *
     * InputbinIDからinputbin_infoの配列のindexを検索する
     *
     * @param[in]	clssInputbinInfo	輸送のInputbin情報メンバの配列へのポインタ
     * @param[in]	inputbinID			InputbinID
     *
     * @return 		一致した要素のindexを返す。InputbinIDに一致する要素が存在しない場合は"0xFFFF"
     *
     * @throws なし
     */
	public static int CLSSSearchInputbinInfoIndexByInputbinId(CLSSInputbinInfo[] clssInputbinInfo,int inputbinID){

		// src == null
		int result = 65535;

		if(clssInputbinInfo == null) {
			return result;
		}

		// search
		for (int i=0; i< clssInputbinInfo.length; i++){
			// Same first-match index search, keyed on inputbinid instead of inputbin.
			if(clssInputbinInfo[i].inputbinid == inputbinID){
				result = i;
				break;
			}
		}

		return result;
	}


    /**
     * @brief Printerのプロトコル取得
     *
     * Printerのプロトコル取得を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static int getProtocol(String printerID) throws CLSS_Exception {

    	int rtnNum;

    	try {

    		// The protocol value is whatever the native returns for the model ID, passed back
    		// unchanged.
    		rtnNum = WrapperCLSSGetProtocol( printerID );
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw new CLSS_Exception(STR_ERROR);
    	}
    	catch( Exception e2 ) {

    		throw new CLSS_Exception( e2.toString(), -3 );
    	}


    	return rtnNum;
	}
	public static native int WrapperCLSSGetProtocol( String printerModelId );

    /**
     * @brief 機種からIVEC対応の有無の判定
     *
     * 機種からIVEC対応の有無の判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static int hasIVEC(String printerID) throws CLSS_Exception{

		try {

			// The native integer is returned as is; no mapping to a boolean is done here.
			return WrapperCLSSHasIVEC( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native int WrapperCLSSHasIVEC( String printerModelId );

    /**
     * @brief 機種からPLI対応の有無の判定
     *
     * 機種からPLI対応の有無の判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static int hasPLI(String printerID) throws CLSS_Exception{

		try {

			return WrapperCLSSHasPLI( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native int WrapperCLSSHasPLI( String printerModelId );

    /**
     * @brief 機種からDlp対応の機種かどうかの判定
     *
     * 機種からDlp対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportSupportDlp(String printerID) throws CLSS_Exception{

		try {
			return WrapperCLSSIsSupportDlp( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {
			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {
			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native boolean WrapperCLSSIsSupportDlp( String printerModelId );

    /**
     * @brief 機種からEppE対応の機種かどうかの判定
     *
     * 機種からEppE対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportEppE(String printerID) throws CLSS_Exception{

		try {

			return WrapperCLSSIsSupportEppE( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native boolean WrapperCLSSIsSupportEppE( String printerModelId );

    /**
     * @brief 機種からBJNP対応の機種かどうかの判定
     *
     * 機種からBJNP対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportBJNPFrom14Autumn(String printerID) throws CLSS_Exception{

		try {

			// Result is the native boolean for the model ID, with the usual exception mapping.
			return WrapperCLSSIsSupportBJNPFrom14Autumn( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native boolean WrapperCLSSIsSupportBJNPFrom14Autumn( String printerModelId );

    /**
     * @brief 機種からSameSize設定指定対応の有無からの判定
     *
     * 機種からSameSize設定指定対応の有無からの判定を行う。
     *
     * @param[in]	modelId		Printer ID
     *
     */
	public static boolean isSamesizeConfigSupportPrinter(String modelId) {

		// No try block here, so an UnsatisfiedLinkError reaches the caller as an Error, and no
		// checked exception is declared.
		return WrapperCLSSIsSamesizeConfigSupportPrinter( modelId );
	}
	public static native boolean WrapperCLSSIsSamesizeConfigSupportPrinter( String printerModelId );

    /**
     * @brief 機種からケーブルレス設定対応の機種かどうかの判定
     *
     * 機種からケーブルレス設定対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportCablelessSetup(String printerID) throws CLSS_Exception{

		try {

			return WrapperCLSSIsSupportCablelessSetup( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
	public static native boolean WrapperCLSSIsSupportCablelessSetup( String printerModelId );

    /**
     * @brief 機種からダイレクトケーブルレス設定対応の機種かどうかの判定
     *
     * 機種からダイレクトケーブルレス設定対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportDirectCablelessSetup(String printerID) throws CLSS_Exception{

		try {
			return WrapperCLSSIsSupportDirectCablelessSetup( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {
			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {
			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native boolean WrapperCLSSIsSupportDirectCablelessSetup( String printerModelId );

    /**
     * @brief 印刷設定からトレイ種別を取得
     *
     * 印刷設定からトレイ種別の取得を行う。
     *
     * @param[in]	printsetting		印刷設定
     *
     * @throws CLSS_Exception
     */
	public static int getTray(CLSSPrintSettingsInfo printsetting) {

    	int rtnNum;

    	try {

    		// getTray declares no checked exception, so both failure branches use sneakyThrow; the
    		// generic branch passes no code, unlike the -3 used by the declared wrappers.
    		rtnNum = WrapperCLSSGetTrayType( printsetting );
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw sneakyThrow(new CLSS_Exception(STR_ERROR));
    	}
    	catch( Exception e2 ) {

    		throw sneakyThrow(new CLSS_Exception(e2.toString() ));
    	}

		return rtnNum;
	}

	public static native int WrapperCLSSGetTrayType(CLSSPrintSettingsInfo printsetting);

	/**
	 * @brief 機種からJPEGダイレクト対応の機種かどうかの判定
	 *
	 * 機種からJPEGダイレクト対応の機種かどうかの判定を行う。
	 *
	 * @param[in]	printerID		Printer ID
	 *
     * @throws CLSS_Exception
	 */
	public static boolean isSupportJpegDirect(String printerID) throws CLSS_Exception {

		try {

			return WrapperCLSSIsSupportJpegDirect( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native boolean WrapperCLSSIsSupportJpegDirect(String printerModelId);

	/**
	 * 対応する用紙サイズを取得する。対応するサイズが無い場合(-7)はnullを返す。
	 */
	public static CLSSCorrespondPaperSize getCorrespondPaperSize(int inputbinid, int paperSizeId, int printDirection) throws CLSS_Exception {
		CLSSCorrespondPaperSize correspondPaperSize = new CLSSCorrespondPaperSize();

    	// rtnNum starts at -3 so an exception thrown by the native call itself, before any value
    	// is returned, is reported with code -3.
    	int rtnNum = -3;
    	try {

    		rtnNum = WrapperCLSSGetCorrespondSize(inputbinid, paperSizeId, printDirection, correspondPaperSize);
	    	// -7 means no corresponding size and yields null instead of an exception; returning
	    	// from inside the try does not pass through the catch branches.
	    	if( rtnNum == -7 ) {
	    		return null;
	    	}
		    if( rtnNum < 0 ) {

		    	// Any other negative code is thrown here and caught by the generic branch below,
		    	// which keeps rtnNum as the CLSS_Exception code. Example: a native result of -2
		    	// gives CLSS_Exception with code -2.
		    	throw new Exception("WrapperCLSSGetCorrespondSize error");
		    }
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw new CLSS_Exception(STR_ERROR);
    	}
    	catch( Exception e2 ) {

    		throw new CLSS_Exception(e2.toString(), rtnNum );
    	}
	    // correspondPaperSize is a fresh object handed to the native call as its output argument;
	    // it is returned only when the code is zero or positive.
	    return correspondPaperSize;
	}
	public static native int WrapperCLSSGetCorrespondSize(int inputbinid, int paperSizeId, int printDirection, CLSSCorrespondPaperSize correspondPaperSize);

public static CLSSPrintSettingsInfo getAutoPrintSettings(int tray, int mediaType, int paperSizeCode, int fullBleed, String printConfigXML) throws CLSS_Exception {
    	CLSSPrintSettingsInfo printSettingsInfo = new CLSSPrintSettingsInfo();

    	int rtnNum = -3;
    	try {

    		// Seeds media type, paper size and borderless setting into a fresh settings object
    		// before the native call, which receives it as its last argument.
    		printSettingsInfo.mediatype = mediaType;
    		printSettingsInfo.papersize = paperSizeCode;
    		printSettingsInfo.borderlessprint = fullBleed;

    		// Only one XML string is passed here; the native's third argument is null.
    		rtnNum = WrapperCLSSAutoMakePrintSettings(tray, printConfigXML, null, printSettingsInfo);
    		if( rtnNum < 0 ) {

		    	throw new Exception("WrapperCLSSAutoMakePrintSettings error");
		    }
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw sneakyThrow(new CLSS_Exception(STR_ERROR));
    	}
    	catch( Exception e2 ) {

    		// A negative native result arrives here through the thrown Exception and becomes
    		// CLSS_Exception with that code; a native call that throws keeps the initial -3.
    		throw sneakyThrow(new CLSS_Exception(e2.toString(), rtnNum ));
    	}

	    return printSettingsInfo;
	}

	/**
	 * Starts from a new, empty settings object and forwards pageXML and printConfigXML in that
	 * order.
	 */
	public static CLSSPrintSettingsInfo getAutoPrintSettings(int tray, String pageXML, String printConfigXML) throws CLSS_Exception {

		CLSSPrintSettingsInfo printSettingsInfo = new CLSSPrintSettingsInfo();

    	int rtnNum = -3;
    	try {

    		rtnNum = WrapperCLSSAutoMakePrintSettings(tray, pageXML, printConfigXML, printSettingsInfo);
    		if( rtnNum < 0 ) {

		    	throw new Exception("WrapperCLSSAutoMakePrintSettings error");
		    }
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw sneakyThrow(new CLSS_Exception(STR_ERROR));
    	}
    	catch( Exception e2 ) {

    		throw sneakyThrow(new CLSS_Exception(e2.toString(), rtnNum ));
    	}

	    return printSettingsInfo;
    }

	public static native int WrapperCLSSAutoMakePrintSettings(int tray, String pageSettingXML, String printConfigXML, CLSSPrintSettingsInfo printSettingsInfo);

	/**
	 * Fills the caller's settings object in place and returns that same instance; the two XML
	 * strings are forwarded in the order they are received.
	 */
	public static CLSSPrintSettingsInfo getAutoPrintSettings(int tray, String printConfigXML, String pageSettingXML, CLSSPrintSettingsInfo printSettingsInfo) throws CLSS_Exception {

    	int rtnNum = -3;
    	try {

    		rtnNum = WrapperCLSSAutoMakePrintSettings(tray, printConfigXML, pageSettingXML, printSettingsInfo);
    		// A negative native result becomes CLSS_Exception carrying that code, thrown through
    		// sneakyThrow like the other overloads.
    		if( rtnNum < 0 ) {

		    	throw new Exception("WrapperCLSSAutoMakePrintSettings error");
		    }
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw sneakyThrow(new CLSS_Exception(STR_ERROR));
    	}
    	catch( Exception e2 ) {

    		throw sneakyThrow(new CLSS_Exception(e2.toString(), rtnNum ));
    	}


    	return printSettingsInfo;
    }

	/**
	 * MinP対応の判定
	 *
	 * MinP対応の判定を行う。
	 *
	 * @param[in]	printerID		Printer ID
	 *
	 * @throws CLSS_Exception
	 */
	public static boolean isSupportMinP(String printerID) throws CLSS_Exception {

    	try {

    		// Returns the native boolean; failures map to CLSS_Exception with STR_ERROR or code
    		// -3.
    		return WrapperCLSSIsSupportMinP( printerID );
    	}
    	catch( UnsatisfiedLinkError ule ) {

    		throw new CLSS_Exception(STR_ERROR);
    	}
    	catch( Exception e2 ) {

    		throw new CLSS_Exception( e2.toString(), -3 );
    	}
	}

	public static native boolean WrapperCLSSIsSupportMinP(String printerModelId);

	/**
	 * Returns a String array that CLSSGetEidBaseUrl reads by position: element 0 as the base URL
	 * and element 1 as a decimal URL type.
	 */
	public static native String[] WrapperCLSSGetEidBaseUrl(String url_id, String url, String redirect_url);

	/**
	 * @brief ベースUrlを取得
	 *
	 * ベースUrlを取得
	 *
	 * @param strEidInfoXML:EidInfo XML文字列
	 * @return 		EidBaseUrlDataHolder。取得できない場合はnull
	 */
	public static EidBaseUrlDataHolder CLSSGetEidBaseUrl( String strEidInfoXML ) {

		// Validate Check.
		if ( null == strEidInfoXML ) {

			return null;
		}
		// The XML is parsed by constructing CLSSStatusResponseDevice; any Exception there makes
		// the method return null, while an Error such as UnsatisfiedLinkError still propagates.
		CLSSStatusResponseDevice objStatsRespDevice = null;
		try {

			objStatsRespDevice = new CLSSStatusResponseDevice( strEidInfoXML );
		}
		catch ( Exception excep ) {

			return null;
		}

		// Delegates to the CLSSEidInfo overload, which applies its own null and failure handling.
		return CLSSGetEidBaseUrl(objStatsRespDevice.getEidInfo());
	}

	/**
	 * @brief ベースUrlを取得
	 *
	 * ベースUrlを取得
	 *
	 * @param EidInfo EidInfo情報
	 * @return 		EidBaseUrlDataHolder。取得できない場合はnull
	 */
	public static EidBaseUrlDataHolder CLSSGetEidBaseUrl( CLSSEidInfo EidInfo ) {

		// Validate Check.
		if ( null == EidInfo ) {

			return null;
		}

		// インスタンス生成
		EidBaseUrlDataHolder rtnEidBaseUrlDataHolder = new EidBaseUrlDataHolder();
		try {

			// A null array, fewer than two elements or a non-numeric second element throws inside
			// the try and yields null. Example: an array {base, 2} gives baseUrl base and urlType
			// 2.
			String urlArray[] = WrapperCLSSGetEidBaseUrl( EidInfo.url_id, EidInfo.url, EidInfo.redirect_url);
			rtnEidBaseUrlDataHolder.setBaseUrl( urlArray[0] );
			rtnEidBaseUrlDataHolder.setUrlType( Integer.valueOf( urlArray[1] ) );
		}
		catch (Exception e) {

			return null;
		}

		return rtnEidBaseUrlDataHolder;
	}

	/**
	 * @brief EidBaseUrl Data Holder Class.
	 *
	 * EidBaseUrl Data Holder Class.
	 *
	 */
	public static class EidBaseUrlDataHolder {

		/**
		 * These defaults remain only if a setter is never called; CLSSGetEidBaseUrl sets both
		 * before it returns a holder.
		 */
		public String baseUrl = null;
		public int urlType = 65535;

		public String getBaseUrl() {

			return baseUrl;
		}

		public int getUrlType() {

			return urlType;
		}

		public void setBaseUrl( String base_url ) {

			baseUrl = base_url;
		}

		public void setUrlType( int url_type ) {

			urlType = url_type;
		}
	}

	public static native int WrapperCLSSGetPaperOutwardSizeWidth( int papersize );

	/**
	 * Returns the native width for the paper size code unchanged; failures map to CLSS_Exception
	 * like the other wrappers.
	 */
	public static int getPaperOutwardSizeWidth(int papersize) throws CLSS_Exception {

		try{

			return WrapperCLSSGetPaperOutwardSizeWidth(papersize);
		}
		catch( UnsatisfiedLinkError ule ) {
		    throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {
		    throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
	public static native int WrapperCLSSGetPaperOutwardSizeHeight( int papersize );

	/**
	 * Height counterpart of getPaperOutwardSizeWidth, with the same exception mapping.
	 */
	public static int getPaperOutwardSizeHeight(int papersize) throws CLSS_Exception {

		try{

			return WrapperCLSSGetPaperOutwardSizeHeight(papersize);
		}
		catch( UnsatisfiedLinkError ule ) {
			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {
			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
    /**
     * @brief 機種からCreative Park対応の機種かどうかの判定
     *
     * 機種からCreative Park対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportCreativePark(String printerID) throws CLSS_Exception{

		try {

			// The printer ID is forwarded as the native's only argument and the native boolean
			// returned.
			return WrapperCLSSIsSupportCreativePark( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
	public static native boolean WrapperCLSSIsSupportCreativePark( String strEidInfoXML );

    /**
     * @brief 機種からAtelierリクエストバージョン情報の取得
     *
     * 機種からAtelierリクエストバージョン情報の取得を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static int getAtelierRequestVersionInfo(String printerID, int arg) throws CLSS_Exception{

		try {

			// arg is forwarded unchanged as the native's second parameter, and the native integer
			// is returned as is.
			return WrapperCLSSGetAtelierRequestVersionInfo( printerID, arg );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception( STR_ERROR );
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}

	public static native int WrapperCLSSGetAtelierRequestVersionInfo( String printerID , int incition );

    /**
     * @brief 機種からAtelier対応の機種かどうかの判定
     *
     * 機種からAtelier対応の機種かどうかの判定を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isSupportAtelier(String printerID, int productisusen) throws CLSS_Exception{

		try {

			// productisusen is forwarded unchanged together with the printer ID.
			return WrapperCLSSIsSupportAtelier( printerID, productisusen );
		}
		catch( UnsatisfiedLinkError ule ) {

			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {

			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
	public static native boolean WrapperCLSSIsSupportAtelier( String printerID , int produtInfusen );


    /**
     * @brief 機種からCanon IDナビゲーション対応の有無の取得
     *
     * 機種からCanon IDナビゲーション対応の有無の取得を行う。
     *
     * @param[in]	printerID		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean IsCanonIdNavigationSupportPrinter(String printerID) throws CLSS_Exception{

		try {

			// Returns the native boolean, with link failure giving STR_ERROR and other exceptions
			// code -3.
			return WrapperCLSSIsCanonIdNavigationSupportPrinter( printerID );
		}
		catch( UnsatisfiedLinkError ule ) {
			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {
			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
	public static native boolean WrapperCLSSIsCanonIdNavigationSupportPrinter( String printerID );

    /**
     * @brief imagePROGRAF機種かどうかの判定
     *
     * imagePROGRAF機種かどうかの判定を行う。
     *
     * @param[in]	modelId		Printer ID
     *
     * @throws CLSS_Exception
     */
	public static boolean isImagePrografPrinter(String modelId) throws CLSS_Exception{


		try {

			// Same exception mapping: link failure gives STR_ERROR, other exceptions give code -3.
			return WrapperCLSSIsImagePrografPrinter( modelId );
		}
		catch( UnsatisfiedLinkError ule ) {
			throw new CLSS_Exception(STR_ERROR);
		}
		catch( Exception e2 ) {
			throw new CLSS_Exception( e2.toString(), -3 );
		}
	}
	public static native boolean WrapperCLSSIsImagePrografPrinter( String modelId );

	/**
	 * Throws a checked exception from a method that does not declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Never returns normally: the erased cast lets a checked exception such as CLSS_Exception
		// pass through methods that do not declare it.
		throw (T) thrown;
	}
}
