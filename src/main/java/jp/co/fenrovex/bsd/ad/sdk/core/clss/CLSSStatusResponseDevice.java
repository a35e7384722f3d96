/*
 * Parses a device status response XML with a native JNI routine: init() runs on the inherited
 * device fields first, the native return code goes into result, and any failure becomes a
 * CLSS_Exception.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo;

public class CLSSStatusResponseDevice extends CLSSStatusDeviceInfo {

    public String xml;
    public int result;
    public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";


    public native int WrapperCLSSParseStatusResponseDevice(String xml);

    public CLSSStatusResponseDevice(String xml) throws CLSS_Exception {

	statusResponseInfo(xml);

    }

    private void statusResponseInfo( String xml) throws CLSS_Exception{

	this.xml = xml;

	try {

	    super.init();

	    result = WrapperCLSSParseStatusResponseDevice(xml);

	} catch( UnsatisfiedLinkError e ){

	    // UnsatisfiedLinkError means no native code is bound to the method, so the fixed str_error
	    // text is thrown instead.
	    throw new CLSS_Exception( str_error );

	} catch (Exception e){

	    // init() runs again here, as it did before parsing, before the exception is thrown.
	    super.init();
	    throw new CLSS_Exception (e.toString() );

	}

    }

}
