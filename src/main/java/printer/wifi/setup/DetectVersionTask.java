/*
 * Polls the device for its interface version with a temporary SetupExecutor until it reports 256
 * or more, then records the version on the owner and, if no executor exists yet, picks one:
 * SetupExecutorSnmp from 768 up, NccSetupExecutor below that. The reply bundle carries the version
 * and whether direct setup applies, which is 272 and up, the same bound executeDirectSetup checks.
 */
package printer.wifi.setup;

import android.os.Bundle;

import app.device.util.Deadline;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupExecutor;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupExecutorSnmp;

/**
 * An action to detect version of interface running on the device.
 */
public class DetectVersionTask implements SetupWorker.Task {

    public final SetupWorker owner;

    public DetectVersionTask(SetupWorker owner) {
        this.owner = owner;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle bundle = new Bundle();


        SetupExecutor executor = new SetupExecutor(-1);
        Deadline deadline = new Deadline(40000);
        while (!deadline.isExpired()) {
            // Checked on every round so that SetupWorker.cancel() ends the loop at the next poll.
            if (owner.cancelled) {
                throw new SetupException(SetupException.ERROR_CANCELED);
            }
            int ver = executor.getVersion(owner.context);
            if (ver < 256) {
                ImageUtil.sleepMillis(500);
            } else {
                owner.version = ver;
                if (owner.executor == null) {
                    if (768 <= owner.version) {
                        owner.executor = new SetupExecutorSnmp(owner.version);
                    } else {
                        owner.executor = new NccSetupExecutor(owner.version);
                    }
                }
                bundle.putInt("msg_status", SetupWorker.STATUS_SUCCESS);
                bundle.putInt("msg_version", owner.version);
                bundle.putBoolean("msg_direct_setup_support", 272 <= owner.version);
                return bundle;
            }
        }
        // Reached only when the deadline passes without a version of 256 or more.
        throw new SetupException(SetupException.ERROR_OP_IN_PROGRESS);
    }
}
