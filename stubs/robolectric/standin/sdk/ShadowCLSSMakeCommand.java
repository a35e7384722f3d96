package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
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
 * Stand-in for the command builder natives of sdk-core (CLSSMakeCommand): writes each request in
 * the layout of {@link ClssXml}. A request that lacks what the printer needs gives null.
 */
@Implements(CLSSMakeCommand.class)
public class ShadowCLSSMakeCommand {

    @Implementation
    protected String WrapperCLSSMakeCommandGetCapability(int serviceType) {
        return ClssXml.command(CLSSMakeCommand.OPERATION_GETCAPABILITY, serviceType, null);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandGetConfiguration(int serviceType) {
        return ClssXml.command(CLSSMakeCommand.OPERATION_GETCONFIGURATION, serviceType, null);
    }

    /** The print settings (service 0) or device settings (service 1) go into a settings element. */
    @Implementation
    protected String WrapperCLSSMakeCommandSetConfiguration(CLSSSetConfigurationParam param, int pageCount, String capabilityXml) {
        if (param == null || param.jobID == null || (param.serviceType != 0 && param.serviceType != 1)) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<cmd operationID=\"").append(CLSSMakeCommand.OPERATION_SETCONFIGURATION)
                .append("\" serviceType=\"").append(param.serviceType).append("\">");
        ClssXml.element(b, "jobID", param.jobID);
        ClssXml.element(b, "pageCount", String.valueOf(pageCount));
        b.append("<settings>");
        ClssXml.appendFields(b, param.serviceType == 0 ? param.printSettings : param.deviceSettings);
        b.append("</settings></cmd>");
        return b.toString();
    }

    @Implementation
    protected String WrapperCLSSMakeCommandSetConfigurationWithoutStartJob(CLSSSetConfigurationWithoutStartJobParam param) {
        return param == null ? null : ClssXml.command(CLSSMakeCommand.OPERATION_SETCONFIGURATION, 1, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandStartJob(CLSSStartJobParam param) {
        return param == null || param.jobID == null ? null
                : ClssXml.command(CLSSMakeCommand.OPERATION_STARTJOB, param.serviceType, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandEndJob(CLSSEndJobParam param) {
        return param == null || param.jobID == null ? null
                : ClssXml.command(CLSSMakeCommand.OPERATION_ENDJOB, param.serviceType, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandCancelJob(CLSSCancelJobParam param) {
        return param == null || param.jobID == null ? null
                : ClssXml.command(CLSSMakeCommand.OPERATION_CANCELJOB, param.serviceType, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandSendData(CLSSSendDataParam param) {
        return param == null || param.jobID == null ? null
                : ClssXml.command(CLSSMakeCommand.OPERATION_SENDDATA, 0, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandGetStatus(CLSSGetStatusParam param) {
        return param == null ? null : ClssXml.command(CLSSMakeCommand.OPERATION_GETSTATUS, param.serviceType, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandModeShift(CLSSModeShiftParam param) {
        return param == null ? null : ClssXml.command(CLSSMakeCommand.OPERATION_MODESHIFT, param.serviceType, param);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandSetJobConfiguration(CLSSSetJobConfigurationParam param, String capabilityXml) {
        return param == null || param.jobID == null ? null
                : ClssXml.command(CLSSMakeCommand.OPERATION_SETJOBCONFIGURATION, 0, param);
    }

    /** Sent as a ModeShift of IJ operation 5; the printer answers with IJ operation 6. */
    @Implementation
    protected String WrapperCLSSMakeCommandSetPageConfiguration(CLSSSetPageConfigurationParam param) {
        if (param == null || param.jobID == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<cmd operationID=\"").append(CLSSMakeCommand.OPERATION_MODESHIFT).append("\" serviceType=\"0\">");
        ClssXml.element(b, "ijMode", "5");
        ClssXml.appendFields(b, param);
        return b.append("</cmd>").toString();
    }

    @Implementation
    protected String WrapperCLSSMakeCommandPowerOff() {
        return ClssXml.command(CLSSMakeCommand.OPERATION_POWEROFF, 1, null);
    }

    @Implementation
    protected String WrapperCLSSMakeCommandResumeError() {
        return ClssXml.command(CLSSMakeCommand.OPERATION_RESUMEERROR, 0, null);
    }
}
