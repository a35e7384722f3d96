package jp.co.fenrovex.bsd.ad.sdk.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.device.socket.Transport;

/**
 * Raw print channel to TCP port 9100 of the printer. The system property "printer.port.9100"
 * points it at another port.
 */
public class Port9100Socket implements Transport {
	public static final int PORT = 9100;

	public Socket mSocket;

	/**
	 * @return 0 when connected, -1 when the printer did not answer, -2 for an unknown host
	 */
	@Override
	public int open(String dest) {
		close();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(dest, Integer.getInteger("printer.port." + PORT, PORT)), 3000);
			socket.setSoTimeout(1000);
		} catch (UnknownHostException e) {
			closeQuietly(socket);
			return -2;
		} catch (IOException e) {
			closeQuietly(socket);
			return -1;
		}
		mSocket = socket;
		return 0;
	}

	@Override
	public int write(byte[] data, int dataOffset, int length) {
		if (mSocket == null) {
			return -1;
		}
		try {
			mSocket.getOutputStream().write(data, dataOffset, length);
			mSocket.getOutputStream().flush();
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Returns what the printer sent back within a second, or null.
	 */
	@Override
	public byte[] read() {
		if (mSocket == null) {
			return null;
		}
		try {
			InputStream in = mSocket.getInputStream();
			byte[] buffer = new byte[4096];
			int n = in.read(buffer);
			if (n <= 0) {
				return null;
			}
			byte[] data = new byte[n];
			System.arraycopy(buffer, 0, data, 0, n);
			return data;
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void close() {
		closeQuietly(mSocket);
		mSocket = null;
	}

	private static void closeQuietly(Socket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
