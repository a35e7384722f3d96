/*
 * Turns CLSS operation parameters into request command strings by passing them to native functions
 * and checking what comes back. Each public getter calls one native wrapper and passes the result
 * through check, which turns a null into a CLSS_Exception. If the native function is not bound,
 * the getter turns the resulting UnsatisfiedLinkError into a CLSS_Exception carrying str_error.
 * The class holds no state between calls apart from str_error, so the getters can be called in any
 * order. The operation ID constants label requests and their responses.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;

/**
 * @brief Class-S command builder
 *
 * Builds the CLSS request XML of each operation from its parameters.
 * A null result from the library means the parameters were rejected.
 */
public class CLSSMakeCommand {

	/**
	 * Message of the CLSS_Exception that each getter throws when the JVM cannot find the native
	 * implementation of its wrapper. Because it is a public instance field, a caller may replace
	 * it on a given instance.
	 */
	public String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

	/** Operation IDs of the requests; a response carries the request's ID plus one. */
	public static final int OPERATION_GETCAPABILITY = 1;
	/**
	 * Request IDs are odd and step by two, so each response ID (request plus one) is even and
	 * never equals a request ID: SendData 11 is answered by 12.
	 */
	public static final int OPERATION_GETCONFIGURATION = 3;
	public static final int OPERATION_SETCONFIGURATION = 5;
	public static final int OPERATION_STARTJOB = 7;
	public static final int OPERATION_ENDJOB = 9;
	public static final int OPERATION_SENDDATA = 11;
	public static final int OPERATION_GETSTATUS = 13;
	public static final int OPERATION_CANCELJOB = 15;
	public static final int OPERATION_RESUMEERROR = 17;
	public static final int OPERATION_POWEROFF = 19;
	public static final int OPERATION_MODESHIFT = 21;
	public static final int OPERATION_SETJOBCONFIGURATION = 23;

	/**
	 * Capability requests take only the service type; the native side receives nothing else to
	 * build the command from.
	 */
	public String getGetCapability(int serviceType) throws CLSS_Exception {
		// check runs inside the try, but its CLSS_Exception is not an UnsatisfiedLinkError, so it
		// passes through the catch unchanged and keeps its own error code.
		try {
			return check(WrapperCLSSMakeCommandGetCapability(serviceType));
		} catch (UnsatisfiedLinkError e) {
			// UnsatisfiedLinkError is an Error, not an Exception, so it has to be caught by name.
			// Converting it gives callers one checked exception type for both kinds of failure.
			throw new CLSS_Exception(str_error);
		}
	}

	public String getGetConfigration(int serviceType) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandGetConfiguration(serviceType));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	/**
	 * @param capabilityXml print capability of the printer; settings it does not list are left
	 *                      out. May be null for device settings.
	 */
	public String getSetConfiguration(CLSSSetConfigurationParam param, int pageCount, String capabilityXml) throws CLSS_Exception {
		try {
			// pageCount and capabilityXml reach the native builder unchanged; Java does no
			// validation of them, and a rejection only surfaces as a null through check.
			return check(WrapperCLSSMakeCommandSetConfiguration(param, pageCount, capabilityXml));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getSetConfigurationWithoutStartJob(CLSSSetConfigurationWithoutStartJobParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandSetConfigurationWithoutStartJob(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getStartJob(CLSSStartJobParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandStartJob(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getEndJob(CLSSEndJobParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandEndJob(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getCancelJob(CLSSCancelJobParam param) throws CLSS_Exception {
		try {
			// A CLSSCancelJobParam left at its init defaults reaches the native side with
			// serviceType 65535 and a null jobID. check only catches the case where the library
			// then returns null.
			return check(WrapperCLSSMakeCommandCancelJob(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getSendData(CLSSSendDataParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandSendData(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getGetStatus(CLSSGetStatusParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandGetStatus(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getModeShift(CLSSModeShiftParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandModeShift(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	/**
	 * @param capabilityXml print capability of the printer, to leave out what it does not take.
	 */
	public String getSetJobConfiguration(CLSSSetJobConfigurationParam param, String capabilityXml) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandSetJobConfiguration(param, capabilityXml));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getSetPageConfiguration(CLSSSetPageConfigurationParam param) throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandSetPageConfiguration(param));
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getPowerOff() throws CLSS_Exception {
		try {
			// PowerOff and ResumeError take no parameters, yet a null from them is still reported
			// as the invalid parameter exception.
			return check(WrapperCLSSMakeCommandPowerOff());
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	public String getResumeError() throws CLSS_Exception {
		try {
			return check(WrapperCLSSMakeCommandResumeError());
		} catch (UnsatisfiedLinkError e) {
			throw new CLSS_Exception(str_error);
		}
	}

	/**
	 * A parameter the library rejects gives no command.
	 */
	private static String check(String command) throws CLSS_Exception {
		// A null command is reported with CLSS_ERROR_OTHER. This keeps it apart from a link
		// failure, which uses the one-argument constructor.
		if (command == null) {
			throw new CLSS_Exception("invalid parameter", CLSS_Exception.CLSS_ERROR_OTHER);
		}
		return command;
	}

	/*************************************************************************
	 *
	 *	P/Invoke実装(JNIからnative関数として呼び出し)
	 *
	 *************************************************************************/
	native public String WrapperCLSSMakeCommandGetCapability(int serviceType);
	/**
	 * These are instance native methods, so each call hands this object to the native side; each
	 * one returns the command text or null.
	 */
	native public String WrapperCLSSMakeCommandGetConfiguration(int serviceType);
	native public String WrapperCLSSMakeCommandSetConfiguration(CLSSSetConfigurationParam param, int pageCount, String capabilityXml);
	native public String WrapperCLSSMakeCommandSetConfigurationWithoutStartJob(CLSSSetConfigurationWithoutStartJobParam param);
	native public String WrapperCLSSMakeCommandStartJob(CLSSStartJobParam param);
	native public String WrapperCLSSMakeCommandEndJob(CLSSEndJobParam param);
	native public String WrapperCLSSMakeCommandCancelJob(CLSSCancelJobParam param);
	native public String WrapperCLSSMakeCommandSendData(CLSSSendDataParam param);
	native public String WrapperCLSSMakeCommandGetStatus(CLSSGetStatusParam param);
	native public String WrapperCLSSMakeCommandModeShift(CLSSModeShiftParam param);
	/**
	 * Only two native methods receive printer capability XML alongside their parameters: this one
	 * and the SetConfiguration wrapper.
	 */
	native public String WrapperCLSSMakeCommandSetJobConfiguration(CLSSSetJobConfigurationParam param, String capabilityXml);
	native public String WrapperCLSSMakeCommandSetPageConfiguration(CLSSSetPageConfigurationParam param);
	native public String WrapperCLSSMakeCommandPowerOff();
	native public String WrapperCLSSMakeCommandResumeError();
}
