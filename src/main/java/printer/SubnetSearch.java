package printer;

import app.device.socket.BjnpSession;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import printer.device.DeviceSearcher;

/**
 * ネットワーク上の複合機 ("CPNP", UDP 8609) を探索する.
 * Sends the discovery request (command 0x30) to the given broadcast address and reports each
 * reply as a PrinterSettings with the replying address, the MAC address from the reply's
 * payload (bytes 0 to 5) and the model name after it (ASCII up to a NUL or the end), also its
 * nickname. One search thread at a time.
 */
public class SubnetSearch implements DeviceSearcher {

	/** 探索要求. */
	public final static byte[] searchRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x30, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	/** 探索応答の先頭. */
	public final static byte[] searchResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte)0x81, 0x30};

	public final String address;
	public final Object lock = new Object();
	public Thread searchThread;

	public SubnetSearch(String address) {
		this.address = address;
	}

	@Override
	public int startSearch(final SearchListener listener) {
		synchronized (lock) {
			if (searchThread != null && searchThread.isAlive()) {
				return -1;
			}
			searchThread = new Thread("SubnetSearch") {
				@Override
				public void run() {
					search(listener);
				}
			};
			searchThread.start();
		}
		return 0;
	}

	@Override
	public int stopSearch() {
		synchronized (lock) {
			if (searchThread == null) {
				return -1;
			}
			searchThread.interrupt();
			searchThread = null;
		}
		return 0;
	}

	/**
	 * Waits up to three seconds for replies; error 0 ends a completed pass, 2 a socket failure.
	 */
	public void search(SearchListener listener) {
		List<String> found = new ArrayList<>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(1000);
			socket.send(new DatagramPacket(searchRequest, searchRequest.length,
				InetAddress.getByName(address), BjnpSession.port(8609)));
			byte[] reply = new byte[512];
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) {
				DatagramPacket packet = new DatagramPacket(reply, reply.length);
				try {
					socket.receive(packet);
				} catch (InterruptedIOException e) {
					continue;
				}
				if (packet.getLength() < 16 + 6 || !startsWith(reply, searchResponseHeader)) {
					continue;
				}
				String mac = String.format(Locale.ENGLISH, "%02X-%02X-%02X-%02X-%02X-%02X",
					reply[16], reply[17], reply[18], reply[19], reply[20], reply[21]);
				if (found.contains(mac)) {
					continue;
				}
				found.add(mac);
				PrinterSettings printer = new PrinterSettings();
				printer.setIpAddress(packet.getAddress().getHostAddress());
				printer.setMacAddress(mac);
				int nameEnd = 22;
				while (nameEnd < packet.getLength() && reply[nameEnd] != 0) {
					nameEnd++;
				}
				printer.setModelName(new String(reply, 22, nameEnd - 22, java.nio.charset.StandardCharsets.US_ASCII));
				printer.nickname = printer.getModelName();
				if (!isCurrent()) {
					break;
				}
				listener.onDeviceFound(printer);
			}
		} catch (IOException e) {
			if (isCurrent()) {
				listener.onSearchError(2);
			}
			return;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		if (isCurrent()) {
			listener.onSearchError(0);
		}
	}

	private boolean isCurrent() {
		synchronized (lock) {
			return searchThread == Thread.currentThread();
		}
	}

	private static boolean startsWith(byte[] data, byte[] head) {
		for (int i = 0; i < head.length; i++) {
			if (data[i] != head[i]) {
				return false;
			}
		}
		return true;
	}
}
