package app.printer.search2;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.device.printer.PrinterDevice;
import app.device.socket.BjnpSession;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import printer.device.DeviceSearcher;

/**
 * Searches printers with BJNP on UDP 8611: a discover packet (command 0x01) sent to the given
 * address (broadcast or one printer) is answered with the printer's MAC and IP address; the
 * device ID then comes from the ID request of BjnpDiscovery (command 0x30). Every printer found
 * is reported once a search; the search ends with onSearchError(0), or 1 when the socket failed.
 */
public class BjnpSearch implements DeviceSearcher {
	public static final byte[] discoverRequest = {
			0x42, 0x4a, 0x4e, 0x50, 0x01, 0x01, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};
	public static final byte[] discoverReply = {
			0x42, 0x4a, 0x4e, 0x50, (byte) 0x81, 0x01
	};

	public final String address;
	/** Guarded by this object. */
	public boolean working;
	public volatile boolean stopped;
	public int searchMillis = 3000;

	public BjnpSearch(@NonNull String address) {
		this.address = address;
	}

	@Override
	public int startSearch(final SearchListener listener) {
		synchronized (this) {
			if (working) {
				return -1;
			}
			working = true;
			stopped = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = search(listener);
				synchronized (BjnpSearch.this) {
					working = false;
				}
				if (listener != null) {
					listener.onSearchError(result);
				}
			}
		}, "BjnpSearch").start();
		return 0;
	}

	@Override
	public int stopSearch() {
		stopped = true;
		return 0;
	}

	public final int search(SearchListener listener) {
		Set<String> found = new HashSet<>();
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			sock.setBroadcast(true);
			sock.setSoTimeout(200);
			int port = BjnpSession.port(8611);
			sock.send(new DatagramPacket(discoverRequest, discoverRequest.length, InetAddress.getByName(address), port));
			byte[] buffer = new byte[1024];
			long end = System.currentTimeMillis() + searchMillis;
			while (!stopped && System.currentTimeMillis() < end) {
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				try {
					sock.receive(reply);
				} catch (SocketTimeoutException e) {
					continue;
				}
				PrinterDevice device = parseDiscoverReply(reply);
				if (device == null || !found.add(device.getMacAddress())) {
					continue;
				}
				String deviceId;
				DatagramSocket query = new DatagramSocket();
				try {
					query.setSoTimeout(200);
					deviceId = queryDeviceId(query, reply.getAddress(), port);
				} finally {
					query.close();
				}
				if (deviceId == null) {
					found.remove(device.getMacAddress());
					continue;
				}
				device.setModelName(paramValue(deviceId, "MDL"));
				device.setNickname(device.getModelName());
				device.setDeviceId(deviceId);
				device.setProtocolSearching(0);
				int type;
				try {
					type = CLSSUtility.getProtocol(deviceId);
				} catch (CLSS_Exception e) {
					type = 1;
				}
				device.setProtocolGettingStatus(type == 2 ? 2 : 0);
				if (listener != null && !stopped) {
					listener.onDeviceFound(device);
				}
			}
			return 0;
		} catch (IOException e) {
			return 1;
		} finally {
			if (sock != null) {
				sock.close();
			}
		}
	}

	/**
	 * Payload of a discover reply: 6 bytes of address types, the MAC (6 bytes), the IPv4 address
	 * (4 bytes).
	 */
	public static PrinterDevice parseDiscoverReply(DatagramPacket reply) {
		byte[] data = reply.getData();
		int length = reply.getLength();
		if (length < 16 + 16) {
			return null;
		}
		for (int i = 0; i < discoverReply.length; i++) {
			if (data[i] != discoverReply[i]) {
				return null;
			}
		}
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			if (i > 0) {
				mac.append('-');
			}
			mac.append(String.format(Locale.ENGLISH, "%02X", data[16 + 6 + i] & 0xFF));
		}
		String ip = (data[28] & 0xFF) + "." + (data[29] & 0xFF) + "." + (data[30] & 0xFF) + "." + (data[31] & 0xFF);
		PrinterDevice device = new PrinterDevice();
		device.setMacAddress(mac.toString());
		device.setIpAddress(ip);
		return device;
	}

	/**
	 * Asks one printer for its IEEE 1284 device ID, read as BjnpDiscovery reads it.
	 */
	public final String queryDeviceId(DatagramSocket sock, InetAddress printer, int port) throws IOException {
		byte[] request = BjnpDiscovery.searchRequest;
		sock.send(new DatagramPacket(request, request.length, printer, port));
		byte[] buffer = new byte[4096];
		long end = System.currentTimeMillis() + 1000;
		while (!stopped && System.currentTimeMillis() < end) {
			DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
			try {
				sock.receive(reply);
			} catch (SocketTimeoutException e) {
				continue;
			}
			byte[] data = reply.getData();
			if (reply.getLength() < 18 || data[4] != BjnpDiscovery.searchReply[4] || data[5] != BjnpDiscovery.searchReply[5]) {
				continue;
			}
			int len = ((data[12] & 0xFF) << 24) | ((data[13] & 0xFF) << 16) | ((data[14] & 0xFF) << 8) | (data[15] & 0xFF);
			if (len < 2 || len > reply.getLength() - 16) {
				return null;
			}
			return new String(data, 18, len - 2, StandardCharsets.US_ASCII);
		}
		return null;
	}

	/**
	 * Value of one field of a device ID, e.g. "MDL" of "MFG:X;MDL:Y;" is "Y"; null when absent.
	 */
	public static String paramValue(String deviceId, String key) {
		for (String field : deviceId.split(";")) {
			int colon = field.indexOf(':');
			if (colon > 0 && field.substring(0, colon).trim().equals(key)) {
				return field.substring(colon + 1);
			}
		}
		return null;
	}
}
