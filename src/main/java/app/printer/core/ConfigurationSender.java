/*
 * Sends a device configuration to a printer inside a CLSS job. sendConfiguration opens a transport
 * and sends a start-job command. It then reads the job ID from the reply and sends a
 * set-configuration command built for that ID by buildSetConfigCommand. Finally it reads the
 * printer's answer. Ending the job and closing the transport happen in a finally block, so they
 * run on every path once the start command has been written. The result is 0 only when the
 * printer's response value is 1; every other outcome returns -1.
 */
package app.printer.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.device.socket.Transport;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;

public class ConfigurationSender {
	/**
	 * Builds the command text with service type 1 and the job ID zero-padded to eight digits (for
	 * example, 42 becomes "00000042"). Returns null if the CLSS library throws.
	 */
	@Nullable
	public final String buildSetConfigCommand(CLSSConfigurationDeviceInfo deviceInfo, int jobId) {
		try {
			CLSSMakeCommand makeCommand = new CLSSMakeCommand();
			CLSSSetConfigurationParam clssSetConfigurationParam = new CLSSSetConfigurationParam();
			clssSetConfigurationParam.setDeviceSettings(deviceInfo);
			clssSetConfigurationParam.setServiceType(1);
			clssSetConfigurationParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
			return makeCommand.getSetConfiguration(clssSetConfigurationParam, 1, null);
		} catch (CLSS_Exception e) {
			e.toString();
			return null;
		}
	}

	/**
	 * Blocks while talking to the printer, so it must run off the main thread. Returns 0 or -1. An
	 * InterruptedException propagates after the finally block has cleaned up.
	 */
	@WorkerThread
	public int sendConfiguration(@NonNull String ipAddress, int protocol, @NonNull CLSSConfigurationDeviceInfo deviceInfo) throws InterruptedException {
		boolean opened = false;
		// Protocol 2 is treated as USB when starting, reading and ending the job.
		boolean usb = protocol == 2;

		// The start command is built before any connection is opened, so a null command returns
		// without touching the network.
		String startJobCommand = ClssJobHelper.startJob(usb ? 1 : 0);
		if (startJobCommand == null) {
			return -1;
		}

		// -1 means no job ID was obtained. endJob receives whatever value is here when the finally
		// block runs.
		int jobId = -1;
		Transport transport = null;
		try {
			transport = ClssJobHelper.createTransport(protocol);
			if (transport.open(ipAddress) != 0) {
				return -1;
			}

			//<-- StartJob
			boolean valid = ClssJobHelper.writeCommand(transport, startJobCommand);
			if (!valid) {
				return -1;
			}

			// 開始コマンドを送った後は、終了コマンドを送る必要がある
			opened = true;
			String responseData = ClssJobHelper.readResponse(transport, 7, usb ? 1 : 0);
			//--> StartJob

			CLSSResponseCommon response = null;
			int rtn;
			if (responseData != null) {
				//<-- SetDeviceConfiguration
				try {
					response = new CLSSResponseCommon(responseData);
					// If the reply cannot be parsed, or its job ID is not an integer, jobId stays
					// -1. In that case configuration is skipped and the method returns -1.
					jobId = Integer.parseInt(response.jobID);
				} catch (CLSS_Exception | NumberFormatException e) {
					jobId = -1;
				}

				if (jobId != -1) {
					String configData = buildSetConfigCommand(deviceInfo, jobId);
					// Short-circuits at the first failure: a null command, a failed write or no
					// reply. On success, responseData is reused to hold the reply to the
					// configuration command.
					if (!(configData != null && ClssJobHelper.writeCommand(transport, configData)
							&& (responseData = ClssJobHelper.readResponse(transport, 5, 1)) != null)) {
						rtn = -1;
					} else {
						try {
							response = new CLSSResponseCommon(responseData);
							rtn = response.response;
						} catch (CLSS_Exception e) {
							e.toString();
							rtn = -1;
						}
						// A response value of 1 maps to 0; any other value, including a parse
						// failure, maps to -1.
						rtn = rtn == 1 ? 0 : -1;
					}

					return rtn;
				}
				//--> SetDeviceConfiguration
			}

			return -1;
		} finally {
			// opened is set only after the start command was written, so endJob is sent only for a
			// job the printer may have started.
			if (opened) {
				ClssJobHelper.endJob(transport, jobId, usb ? 1 : 0);
			}

			// transport is still null if createTransport threw.
			if (transport != null) {
				transport.close();
			}
		}
	}
}
