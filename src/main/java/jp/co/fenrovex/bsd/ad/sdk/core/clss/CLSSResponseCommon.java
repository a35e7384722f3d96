package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;

/**
 * @brief Class-S response class
 *
 * Reads the common part (operation, service type, response, job ID) of any CLSS response.
 */
public class CLSSResponseCommon extends CLSSResponseInfo {
	public String xml;
	public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

	/**
	 * Fields are reset before parsing and again on failure.
	 */
	public CLSSResponseCommon(String xml) throws CLSS_Exception {
		this.xml = xml;
		try {
			super.init();
			if (WrapperCLSSParseResponseCommon(xml) < 0) {
				throw new Exception("WrapperCLSSParseResponseCommon error");
			}
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		} catch (Exception e) {
			super.init();
			throw new CLSS_Exception(e.toString(), -3);
		}
	}

	/**
	 * Returns the operation ID of the request this response answers, e.g. 7 (StartJob) for 8.
	 */
	public int getOperationPair() {
		return operationID - 1;
	}

	native public int WrapperCLSSParseResponseCommon(String xml_);
}
