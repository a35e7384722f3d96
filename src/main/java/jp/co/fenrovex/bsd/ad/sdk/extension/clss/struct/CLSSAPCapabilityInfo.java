/*
 * Holds one access point's security flags, encryption lists and SSID. init sets the three flags to
 * 0xFFFF and the arrays and SSID to null. set copies each array and the SSID, so the object keeps
 * none of the caller's arrays.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

public class CLSSAPCapabilityInfo {
	
	public int wepon;
	public int wpaon;
	public int wpa2on;
	public int wpa_encrypt[];
	public int wpa2_encrypt[];
	public String ssid;
	
	public CLSSAPCapabilityInfo(){
		this.init();
	}
	private String newString( final String  str_data ){
		String rtn_str = null;
		if( str_data != null ){
			try {
				rtn_str = new String(str_data) ;
			}catch( Exception e){
				rtn_str = null;
			}
		}
		
		return rtn_str;
	}
	public void init(){
		set( 0xFFFF , 0xFFFF , 0xFFFF , null , null , null );
	}
	public void set( int wepon , int wpaon , int wpa2on , int wpa_encrypt[] , int wpa2_encrypt[] , String ssid  ){
		
		this.wepon = wepon;
		this.wpaon = wpaon;
		this.wpa2on = wpa2on;
		
		// A null array goes through a thrown exception into the catch, which leaves the field
		// null. A non-null array is copied element by element, so {2,4} becomes a new {2,4}.
		try{
			if( wpa_encrypt != null ){
				this.wpa_encrypt = new int[wpa_encrypt.length];
				
				for( int cnt =  0 ; cnt < wpa_encrypt.length ; cnt++ ){
					this.wpa_encrypt[cnt] = wpa_encrypt[cnt] ;
				}
				
			}else{
				throw new Exception();
			}
			
		}catch( Exception e ){
			this.wpa_encrypt = null;
		}
		try{
			if( wpa2_encrypt != null ){
				this.wpa2_encrypt = new int[wpa2_encrypt.length];
				
				for( int cnt =  0 ; cnt < wpa2_encrypt.length ; cnt++ ){
					this.wpa2_encrypt[cnt] = wpa2_encrypt[cnt] ;
				}
				
			}else{
				throw new Exception();
			}
			
		}catch( Exception e ){
			this.wpa2_encrypt = null;
		}
		
		this.ssid = newString(ssid);
	}
}
