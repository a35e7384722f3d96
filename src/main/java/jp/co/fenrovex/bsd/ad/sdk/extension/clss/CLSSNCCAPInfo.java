/*
 * Loads access-point capability entries for a file name through two native calls. The first call
 * returns the entry count, the constructor then allocates that many default entries, and the
 * second call receives that count. A count of zero or less, a negative second result or any
 * exception ends in CLSS_Exception with ais set to null. A missing native library gives
 * CLSS_Exception carrying str_error.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSAPCapabilityInfo;

public class CLSSNCCAPInfo {
	
	public CLSSAPCapabilityInfo ais[] = null;
	public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";
	
	public native int	WrapperCLSSGetTotalNCCAP( String filename );
	public native int	WrapperCLSSGetInfoNCCAP( String filename ,int ais_num);
	
	public CLSSNCCAPInfo( String filename  ) throws CLSS_Exception {
		
		try {
			
			int ais_num = 0;
			
			ais_num = WrapperCLSSGetTotalNCCAP( filename );
			if( ais_num <= 0 ){
				throw new Exception();
			}
			
			this.ais = new CLSSAPCapabilityInfo[ais_num];
			
			for( int cnt = 0 ; cnt < ais_num ; cnt++ ){
				ais[cnt] = new CLSSAPCapabilityInfo();
			}
			
			// All ais_num entries exist before this call. Its return value is checked only for
			// being negative.
			ais_num = WrapperCLSSGetInfoNCCAP( filename , ais_num );
			
			if( ais_num < 0 ){
				throw new Exception();
			}
			
		}catch( Exception e){
			this.ais = null;
			throw new CLSS_Exception( e.toString() );
		
		}catch( UnsatisfiedLinkError e){
			throw new CLSS_Exception( this.str_error );
		}
	}
	
	/**
	 * Overwrites one entry by index through CLSSAPCapabilityInfo.set, which copies the arrays.
	 * Nothing happens when ais is null or the index is past the end.
	 */
	public void set( int index ,int wepon , int wpaon , int wpa2on , int wpa_encrypt[] , int wpa2_encrypt[] , String ssid  ){
		if ( this.ais == null ){ return ; };
		if ( this.ais.length <= index ){ return ; };
		this.ais[index].set( wepon , wpaon , wpa2on , wpa_encrypt , wpa2_encrypt , ssid );
	}
}
