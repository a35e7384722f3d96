package jp.co.fenrovex.bsd.ad.sdk.core.util;

import app.device.printer.PrinterDevice;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

/**
 * <p>
 * プリンタ情報のクラス。<br />
 * プリンタ情報のエンコードおよびデコードを行う。<br />
 * </p>
 * @brief プリンタ情報
 */
public class DeliveryPrinterInfo {
	public byte[]	mData;			//!< データ.
	public int		mDataLength;	//!< データ長.

	public byte[]	mParms;			//!< パラメータ.
	public int      mParmsLength;   //!< パラメータ長.
	
	// *** dencode ***
	public long		mTimeStamp;				//!< 日時
	public String	mMacAddress;			//!< MACアドレス
	public String	mDeviceId;				//!< デバイスID
	public int		mIsSettingByApmode;		//!< APモードの設定状態
	public int		mConnectionType;		//!< 接続タイプ
	public String	mNickname;				//!< デバイス名
	public int		mProtocolSearching;		//!< 検索対応プロトコル情報
	public int		mProtocolGettingstatus;	//!< 状態取得対応プロトコル情報
	public int		mProtocolPrinting;		//!< 印刷対応プロトコル情報
	public int		mProtocolScanning;		//!< スキャン対応プロトコル情報
	public String	mXmlCapPrint;			//!< XML
	public String	mXmlConfPrint;			//!< XML
	public String	mXmlCapDevice;			//!< XML
	public String	mXmlConfDevice;			//!< XML
	public int		mScanType;				//!< スキャン種別
	
	public String	mStrTimeStamp;				//!< 日時
	public String	mStrIsSettingByApmode;		//!< APモードの設定状態
	public String	mStrConnectionType;			//!< 接続タイプ
	public String	mStrProtocolSearching;		//!< 検索対応プロトコル情報
	public String	mStrProtocolGettingstatus;	//!< 状態取得対応プロトコル情報
	public String	mStrProtocolPrinting;		//!< 印刷対応プロトコル情報
	public String	mStrProtocolScanning;		//!< スキャン対応プロトコル情報
	public String	mStrScanType;				//!< スキャン種別

	
	// *** ドキュメント更新用の情報 ***
	public String	mCpisPackageName;		//!< ドキュメントのパッケージ名
	public String	mCharacteristicId;		//!< キャラクタリスティックID
	public String	mUuid;					//!< UUID

	
	// 初期化
	public DeliveryPrinterInfo() throws CLSS_Exception {
		// Ints start at -1 and the timestamp at 0. These are the same defaults set(String...)
		// gives for a null string, so unset fields compare equal.
		mTimeStamp				= 0;
		mMacAddress				= null;
		mDeviceId				= null;
		mIsSettingByApmode		= -1;
		mConnectionType			= -1;
		mNickname				= null;
		mProtocolSearching		= -1;
		mProtocolGettingstatus	= -1;
		mProtocolPrinting		= -1;
		mProtocolScanning		= -1;
		mXmlCapPrint			= null;
		mXmlConfPrint			= null;
		mXmlCapDevice			= null;
		mXmlConfDevice			= null;
		mScanType				= -1;

		mStrTimeStamp				= null;
		mStrIsSettingByApmode		= null;
		mStrConnectionType			= null;
		mStrProtocolSearching		= null;
		mStrProtocolGettingstatus	= null;
		mStrProtocolPrinting		= null;
		mStrProtocolScanning		= null;
		mStrScanType				= null;
		
		mCpisPackageName		= null;
		mCharacteristicId		= null;
		mUuid					= null;
	}
	
	/**
	 * エンコード、デコードに使用する引数を代入します ( byte array ).
	 * @param data [in] データ.
	 * @param parms [in] パラメータ.
	 */
	private void set( byte[] data, byte[] parms ) {
		this.mData		= data;
		// A null array throws NullPointerException here; setDencodeParms rejects nulls before
		// calling this.
		this.mDataLength = data.length;
		this.mParms		= parms;
		this.mParmsLength = parms.length;
		return;
	}
	
	/**
	 * エンコード、デコードに使用する引数を代入します ( 数値 ).
	 * @param timeStamp [in] 日時.
	 * @param macAddress [in] MACアドレス.
	 * @param deviceId [in] デバイスID.
	 * @param isSettingByApmode [in] APモード設定状態.
	 * @param connectionType [in] 接続タイプ.
	 * @param nickname [in] デバイス名.
	 * @param protocolSearching [in] 検索対応プロトコル情報.
	 * @param protocolGettingstatus [in] 状態取得対応プロトコル情報.
	 * @param protocolPrinting [in] 印刷対応プロトコル情報.
	 * @param protocolScanning [in] スキャン対応プロトコル情報.
	 * @param xmlCapPrint [in] 機能設定 ( 印刷 ).
	 * @param xmlConfPrint [in] 環境設定 ( 印刷 ).
	 * @param xmlCapDevice [in] 機能設定 ( デバイス ).
	 * @param xmlConfDevice [in] 環境設定 ( デバイス ).
	 * @param scan_type [in] スキャン種別.
	 */
	private void set( long timeStamp, String macAddress, String deviceId, int isSettingByApmode,
			 int connectionType, String nickname, int protocolSearching, int protocolGettingstatus,
			 int protocolPrinting, int protocolScanning, String xmlCapPrint, String xmlConfPrint,
			 String xmlCapDevice, String xmlConfDevice, int scan_type ) {
		this.mTimeStamp = timeStamp;
		this.mMacAddress = macAddress;
		this.mDeviceId = deviceId;
		this.mIsSettingByApmode = isSettingByApmode;
		this.mConnectionType = connectionType;
		this.mNickname = nickname;
		this.mProtocolSearching = protocolSearching;
		this.mProtocolGettingstatus = protocolGettingstatus;
		this.mProtocolPrinting = protocolPrinting;
		this.mProtocolScanning = protocolScanning;
		this.mXmlCapPrint = xmlCapPrint;
		this.mXmlConfPrint = xmlConfPrint;
		this.mXmlCapDevice = xmlCapDevice;
		this.mXmlConfDevice = xmlConfDevice;
		this.mScanType = scan_type;

		// The string mirrors are derived from the numbers, so an unset -1 becomes "-1", not null.
		mStrTimeStamp				= String.valueOf(mTimeStamp);
		mStrIsSettingByApmode		= String.valueOf(mIsSettingByApmode);
		mStrConnectionType			= String.valueOf(mConnectionType);
		mStrProtocolSearching		= String.valueOf(mProtocolSearching);
		mStrProtocolGettingstatus	= String.valueOf(mProtocolGettingstatus);
		mStrProtocolPrinting		= String.valueOf(mProtocolPrinting);
		mStrProtocolScanning		= String.valueOf(mProtocolScanning);
		mStrScanType				= String.valueOf(mScanType);
		
		return;
	}

	/**
	 * エンコード、デコードに使用する引数を代入します.
	 * @param timeStamp [in] 日時.
	 * @param macAddress [in] MACアドレス.
	 * @param deviceId [in] デバイスID.
	 * @param isSettingByApmode [in] APモード設定状態.
	 * @param connectionType [in] 接続タイプ.
	 * @param nickname [in] デバイス名.
	 * @param protocolSearching [in] 検索対応プロトコル情報.
	 * @param protocolGettingstatus [in] 状態取得対応プロトコル情報.
	 * @param protocolPrinting [in] 印刷対応プロトコル情報.
	 * @param protocolScanning [in] スキャン対応プロトコル情報.
	 * @param xmlCapPrint [in] 機能設定 ( 印刷 ).
	 * @param xmlConfPrint [in] 環境設定 ( 印刷 ).
	 * @param xmlCapDevice [in] 機能設定 ( デバイス ).
	 * @param xmlConfDevice [in] 環境設定 ( デバイス ).
	 * @param scan_type [in] スキャン種別.
	 */
	private void set( String timeStamp, String macAddress, String deviceId, String isSettingByApmode,
			String connectionType, String nickname, String protocolSearching, String protocolGettingstatus,
			String protocolPrinting, String protocolScanning, String xmlCapPrint, String xmlConfPrint,
			String xmlCapDevice, String xmlConfDevice, String scan_type ) {
		mStrTimeStamp = newString( timeStamp );
		// A null string maps to the constructor defaults. A non-numeric or empty string throws
		// NumberFormatException out of this method, and the fields assigned before it stay
		// changed.
		mTimeStamp = ( mStrTimeStamp == null ) ? 0 : Long.valueOf( mStrTimeStamp ).longValue();
		mMacAddress = newString( macAddress );
		mDeviceId = deviceId;
		mStrIsSettingByApmode = newString( isSettingByApmode );
		mIsSettingByApmode = ( mStrIsSettingByApmode == null ) ? -1 : Integer.valueOf( mStrIsSettingByApmode ).intValue();
		mStrConnectionType = newString( connectionType );
		mConnectionType = ( mStrConnectionType == null ) ? -1 : Integer.valueOf( mStrConnectionType ).intValue();
		mNickname = newString( nickname );
		mStrProtocolSearching = newString( protocolSearching );
		mProtocolSearching = ( mStrProtocolSearching == null ) ? -1 : Integer.valueOf( mStrProtocolSearching ).intValue();
		mStrProtocolGettingstatus = newString( protocolGettingstatus );
		mProtocolGettingstatus = ( mStrProtocolGettingstatus == null ) ? -1 : Integer.valueOf( mStrProtocolGettingstatus ).intValue();
		mStrProtocolPrinting = newString( protocolPrinting );
		mProtocolPrinting = ( mStrProtocolPrinting == null ) ? -1 : Integer.valueOf( mStrProtocolPrinting ).intValue();
		mStrProtocolScanning = newString( protocolScanning );
		mProtocolScanning = ( mStrProtocolScanning == null ) ? -1 : Integer.valueOf( mStrProtocolScanning ).intValue();
		mXmlCapPrint = newString( xmlCapPrint );
		mXmlConfPrint = newString( xmlConfPrint );
		mXmlCapDevice = newString( xmlCapDevice );
		mXmlConfDevice = newString( xmlConfDevice );
		mStrScanType = newString( scan_type );
		mScanType = ( mStrScanType == null ) ? -1 : Integer.valueOf( mStrScanType ).intValue();
		return;
	}

	/**
	 * 文字列のnullチェック後、新規にメモリを保持します。
	 * @param src 文字列.
	 * @return 新規に保持した文字列.
	 */
	private String newString( String src ) {
		// Null passes through as null, and any failure while copying also yields null.
		if ( src == null ) {
			return null;
		}
		try {
			return new String( src );
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 指定された鍵とIVでデータを復号し、結果を mData に格納します.
	 * 引数のいずれかが null、または復号に失敗した場合 mData は null のままとなります.
	 * @param src [in] 復号するデータ.
	 * @param key [in] 鍵.
	 * @param iv [in] IV.
	 * @param algorithm [in] 鍵のアルゴリズム名.
	 * @param transformation [in] Cipher の変換名.
	 */
	private void dencode( byte[] src, byte[] key, byte[] iv, String algorithm, String transformation ) {
		// Output is cleared first, so a null argument or a cipher failure never leaves a previous
		// result in mData.
		mData = null;
		mDataLength = 0;
		if ( ( src == null ) || ( key == null ) || ( iv == null ) ) {
			return;
		}
		try {
			IvParameterSpec ivSpec = new IvParameterSpec( iv );
			SecretKeySpec keySpec = new SecretKeySpec( key, algorithm );
			Cipher cipher = Cipher.getInstance( transformation );
			cipher.init( Cipher.DECRYPT_MODE, keySpec, ivSpec );
			// init and doFinal throw on an unsuitable key, IV or padding. The catch swallows that
			// failure and returns without a result.
			byte[] result = cipher.doFinal( src );
			mData = result;
			mDataLength = result.length;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 指定された鍵とIVでデータを暗号化し、結果を mData に、parms を mParms に格納します.
	 * 引数のいずれかが null、または暗号化に失敗した場合 mData は null のままとなります.
	 * @param src [in] 暗号化するデータ.
	 * @param key [in] 鍵.
	 * @param iv [in] IV.
	 * @param parms [in] パラメータ.
	 * @param algorithm [in] 鍵のアルゴリズム名.
	 * @param transformation [in] Cipher の変換名.
	 */
	private void encode( byte[] src, byte[] key, byte[] iv, byte[] parms, String algorithm, String transformation ) {
		// Same clearing as dencode, extended to mParms.
		mData = null;
		mDataLength = 0;
		mParms = null;
		mParmsLength = 0;
		if ( ( src == null ) || ( key == null ) || ( iv == null ) ) {
			return;
		}
		try {
			IvParameterSpec ivSpec = new IvParameterSpec( iv );
			SecretKeySpec keySpec = new SecretKeySpec( key, algorithm );
			Cipher cipher = Cipher.getInstance( transformation );
			cipher.init( Cipher.ENCRYPT_MODE, keySpec, ivSpec );
			byte[] result = cipher.doFinal( src );
			mData = result;
			mDataLength = result.length;
			mParms = parms;
			mParmsLength = parms.length;
		} catch (Exception e) {
			return;
		}
	}
		
    
    /**
     * 実価値チェック.
     * @param x [in] 比較を行う値.
     * @param y [in] 比較を行う値.
     * @return [true] 一致.
     * @return [false] 不一致.
     */
    private boolean comareString( String x, String y ) {
    	// x = null の場合は、y == nullまたは y == ""
    	// x = "" の場合は、y == nullまたは y == ""
    	if ( x == null ) {
    		// null matches null or "", and "" matches null. For example (null, "") and ("", null)
    		// are true, while (null, "a") and ("a", "A") are false.
    		if ( ( x != y ) && !"".equals( y ) ) {
    			return false;
    		}
    	} else if ( !x.equals( y ) && !( "".equals( x ) && ( y == null ) ) ){
			return false;
    	}
    	return true;
    }
    
    /**
     * エンコード、デコードに使用する引数を代入します.
     * <p>
     * @param data [in] データ.
     * @param parms [in] パラメータ.
     * @param cpis_package_name [in] ドキュメントのパッケージ名
     * @param characteristic_id [in] キャラクタリスティックID
     * @return 自クラスのインスタンス.
     * </p>
     * @exception IllegalArgumentException 引数にnullが含まれる.
     */
    public DeliveryPrinterInfo setDencodeParms( byte[] data, byte[] parms, String cpis_package_name, String characteristic_id ) {
    	// All arguments are checked before any field is written, so a rejected call leaves the
    	// instance unchanged.
    	if ( ( cpis_package_name == null ) || ( characteristic_id == null )
    			|| ( data == null ) || ( parms == null ) ) {
    		throw new IllegalArgumentException();
    	}
    	mCpisPackageName = cpis_package_name;
    	mCharacteristicId = characteristic_id;
    	// UUID
    	mUuid = UUID.randomUUID().toString();
    	set( data, parms );
    	return this;
    }
    
    /**
     * エンコード、デコードに使用する引数を代入します.
     * <p>
     * @param printerInfo [in] プリンタ情報
     * @param scan_type [in] スキャン種別
     * @param cpis_package_name [in] ドキュメントのパッケージ名
     * @param characteristic_id [in] キャラクタリスティックID
     * @return 自クラスのインスタンス.
     * </p>
     * @exception IllegalArgumentException 引数にnullが含まれる.
     */
    public DeliveryPrinterInfo setEncodeParms( PrinterDevice printerInfo, int scan_type, String cpis_package_name, String characteristic_id ) {
    	// The same up-front check as setDencodeParms. The values returned by printerInfo's getters
    	// are not checked.
    	if ( ( cpis_package_name == null ) || ( characteristic_id == null ) || ( printerInfo == null ) ) {
    		throw new IllegalArgumentException();
    	}
    	// The timestamp is taken as the current time in milliseconds, so two encodes of the same
    	// printer normally differ in equals.
    	mCpisPackageName = cpis_package_name;
    	mCharacteristicId = characteristic_id;
    	// UUID
    	mUuid = UUID.randomUUID().toString();
    	set(
    			System.currentTimeMillis(),
    			printerInfo.getMacAddress(),
    			printerInfo.getDeviceId(),
    			printerInfo.getSettingByApMode(),
    			printerInfo.getConnectionType(),
    			printerInfo.getNickname(),
    			printerInfo.getProtocolSearching(),
    			printerInfo.getProtocolGettingStatus(),
    			printerInfo.getProtocolPrinting(),
    			printerInfo.getProtocolScanning(),
    			printerInfo.getXmlCapPrint(),
    			printerInfo.getXmlConfigPrint(),
    			printerInfo.getXmlCapDevice(),
    			printerInfo.getXmlConfigDevice(),
    			scan_type
    			);
    	return this;
    }

    
    /**
     * インスタンスの実価値チェック.
     * @param obj [in] 比較対象のインスタンス.
     * @return [true] 一致.
     * @return [false] 不一致.
     */
    public boolean equals( DeliveryPrinterInfo obj ) {
    	// This overloads rather than overrides Object.equals, so collections and equals(Object)
    	// callers do not use it. Only the decoded fields are compared; mData, mParms, mUuid and
    	// the package and characteristic IDs are ignored.
    	if ( obj == null ) {
    		return false;
    	}
    	
    	// Timestamps must match exactly, to the millisecond.
    	if ( mTimeStamp != obj.mTimeStamp ) {
    		return false;
    	}
    	if ( !comareString( mMacAddress, obj.mMacAddress ) ) {
			return false;
    	}
    	if ( !comareString( mDeviceId, obj.mDeviceId ) ) {
			return false;
    	}
    	if ( mIsSettingByApmode != obj.mIsSettingByApmode ) {
    		return false;
    	}
    	if ( mConnectionType != obj.mConnectionType ) {
    		return false;
    	}
    	if ( !comareString( mNickname, obj.mNickname ) ) {
			return false;
    	}
    	if ( mProtocolSearching != obj.mProtocolSearching ) {
    		return false;
    	}
    	if ( mProtocolGettingstatus != obj.mProtocolGettingstatus ) {
    		return false;
    	}
    	if ( mProtocolPrinting != obj.mProtocolPrinting ) {
    		return false;
    	}
    	if ( mProtocolScanning != obj.mProtocolScanning ) {
    		return false;
    	}
    	if ( !comareString( mXmlCapPrint, obj.mXmlCapPrint ) ) {
			return false;
    	}
    	if ( !comareString( mXmlConfPrint, obj.mXmlConfPrint ) ) {
			return false;
    	}
    	if ( !comareString( mXmlCapDevice, obj.mXmlCapDevice ) ) {
			return false;
    	}
    	if ( !comareString( mXmlConfDevice, obj.mXmlConfDevice ) ) {
			return false;
    	}
    	if ( mScanType != obj.mScanType ) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * エンコード処理を実行します.
     * <p>
     * エンコードをします。<br />
     * </p>
     * <p>
     * @param none.
     * @return 自クラスのインスタンス.
     * </p>
     * @exception CLSS_Exception ライブラリ読み込みエラー.
     */
	public DeliveryPrinterInfo excecuteEncode() {
		// status stays -1 when the native call fails to link, so a missing library yields
		// str_error followed by "-1".
		int status = -1;
		try {
			status = WrapperEncodePrinterInfo();
			// A negative status raises a plain Exception, and the catch below turns it into a
			// normal return. Only UnsatisfiedLinkError, caught and ignored, reaches the throw.
			if ( 0 <= status ) {
				return this;
			}
			// 異常終了時も例外を投げずにインスタンスを返す
			throw new Exception();
		} catch( UnsatisfiedLinkError e ){
		} catch( Exception e ){
			return this;
		}
		
		// sneakyThrow lets CLSS_Exception propagate without a throws clause on this method,
		// whether or not it is checked.
		throw sneakyThrow( new CLSS_Exception( str_error + status ) );
	}
	
	/**
	 * Native. excecuteEncode treats a result of 0 or more as success.
	 */
	public native int WrapperEncodePrinterInfo(); 
	
    /**
     * デコード処理を実行します.
     * <p>
     * デコードをします。引数なし想定です。<br />
     * </p>
     * <p>
     * @param none.
     * @return 自クラスのインスタンス.
     * </p>
     * @exception CLSS_Exception ライブラリ読み込みエラー.
     */
	public DeliveryPrinterInfo excecuteDecode() throws CLSS_Exception {
		// Same status handling as excecuteEncode, but this method declares CLSS_Exception and
		// throws it directly.
		int status = -1;
		try {
			status = WrapperDencodePrinterInfo();
			if ( 0 <= status ) {
				return this;
			}
			// 異常終了時も例外を投げずにインスタンスを返す
			throw new Exception();
		} catch( UnsatisfiedLinkError e ){
		} catch( Exception e ){
			return this;
		}

		throw new CLSS_Exception( str_error + status );
	}
	
	/**
	 * Native. excecuteDecode treats a result of 0 or more as success.
	 */
	public native int WrapperDencodePrinterInfo(); 

	/**
	 * 検査例外を throws 宣言なしで送出します.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// The cast to T is unchecked and erased, so any Throwable is rethrown unchanged. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

	/**
	 * NDKライブラリを呼び出した時のエラー文字.
	 */
	public String str_error = 
			"load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";
	
}
