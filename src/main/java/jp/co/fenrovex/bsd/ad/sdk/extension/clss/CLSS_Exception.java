/*
 * Checked exception that carries a result code in rtn. The constructors without a code set rtn to
 * CLSS_ERROR_OTHER (-3), and the two-argument one stores the given code unchanged.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

public class CLSS_Exception extends Exception {
	
	public final static int CLSS_ERROR_CANTFIX 		= -17;
	public final static int CLSS_NOTHING 			= -7;
	public final static int CLSS_ERROR_NOTSUPPORT 	= -1000;
	public final static int CLSS_ERROR_OTHER 		= -3;
	public final static int CLSS_OK 				= 0;
	
	public int rtn;

	public CLSS_Exception() {
		super("");
		rtn = CLSS_ERROR_OTHER;
	}
	
	public CLSS_Exception(String message) {
		super(message);
		rtn = CLSS_ERROR_OTHER;
    }
	
	public CLSS_Exception(String message , int rtn ) {
		super( message );
		this.rtn = rtn;
    }
	

}
