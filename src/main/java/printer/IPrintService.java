package printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The print service of ICPService as its clients (ICPPrintingActivity) call it: start a job,
 * stop it, read its status. The service runs in the app's process, so the binder is the service
 * object itself.
 */
public interface IPrintService extends IInterface {

	boolean startPrint(PrintJobData printJobData) throws RemoteException;

	boolean stop() throws RemoteException;

	PrinterStatus getStatus() throws RemoteException;

	abstract class PrintServiceStub extends Binder implements IPrintService {
		public static final String DESCRIPTOR = "printer.IPrintService";

		public PrintServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local service behind the binder, or null for a binder of another process.
		 */
		public static IPrintService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IPrintService ? (IPrintService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
