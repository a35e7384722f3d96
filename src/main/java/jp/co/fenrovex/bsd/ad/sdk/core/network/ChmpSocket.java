/*
 * Adapts native CHMP calls to the Transport interface, with the socket kind fixed at construction.
 * open picks the native opener for that kind; write and close pass straight through to native
 * calls. read hands back mReadBuffer, which setData fills with a copy, but only when ReadCHMP
 * reports success. An optional deadline tells whether a no-content wait has expired.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.network;

import app.device.socket.Transport;
import app.device.util.Deadline;

import java.util.Arrays;

public class ChmpSocket implements Transport{

	public static final int TYPE_CONTROL = 0;
	public static final int TYPE_SCAN = 1;
	public static final int TYPE_MASTER = 2;

	public long mWorkAddress;

	public byte[] mReadBuffer;
	public int mType;
	public Deadline mTimeoutForNoContent = null;

	public ChmpSocket(int type) {
		if (type != TYPE_CONTROL && type != TYPE_SCAN && type != TYPE_MASTER) {
			throw new IllegalArgumentException("Invalid type " + type);
		}
		mType = type;
	}

	@Override
	public int open(String dest) {
		if (mType == TYPE_CONTROL) {
			if (OpenCHMPControl(dest)) {
				return 0;
			}
		}
		else if (mType == TYPE_SCAN) {
			if (OpenCHMPScan(dest)) {
				return 0;
			}
		}
		else {
			if (OpenCHMPMaster(dest)) {
				return 0;
			}
		}

		// A failed native open for any kind returns -4, and success returns 0.
		return -4;
	}

	@Override
	public int write(byte[] data, int dataOffset, int length) {
		// The bytes sent start at dataOffset within data.
		if (dataOffset != 0) {
			// Example: offset 4 and length 10 send bytes 4 through 13 as a new array starting at
			// 0, while an offset of 0 sends data unchanged.
			data = Arrays.copyOfRange(data, dataOffset, dataOffset + length);
		}
		return WriteCHMP(data, length);
	}

	@Override
	public byte[] read() {
		byte[] ret = null;

		if (ReadCHMP()) {
			// This is the field itself, not a copy, so the caller shares it until setData replaces
			// it.
			ret = mReadBuffer;
		}

		return ret;
	}

	@Override
	public void close() {
		CloseCHMP();
	}

	public void setTimeoutForNoContent(Deadline timeoutForNoContent) {
		mTimeoutForNoContent = timeoutForNoContent;
	}

	public boolean isTimeoutForNoContent() {
		if (mTimeoutForNoContent == null) {
			// With no deadline set, the socket never reports a no-content timeout.
			return false;
		}

		return mTimeoutForNoContent.isExpired();
	}

	public void setData(byte[] data, int length) {
		mReadBuffer = new byte[length];
		System.arraycopy(data, 0, mReadBuffer, 0, length);
	}

	public native boolean OpenCHMPControl(String address);
	public native boolean OpenCHMPScan(String address);
	public native boolean OpenCHMPMaster(String address);
	public native boolean ReadCHMP();
	public native int WriteCHMP(byte[] data, int length);
	public native boolean CloseCHMP();
}
