/*
 * Runs one SNMP discovery round on a background thread. startSearch guards against overlap with
 * mWorking, then starts a thread that runs search. search sends a single GetRequest, built by
 * getRequest from the tlv, encodeOid and concat helpers, then receives replies until the deadline
 * or a stop request. Each reply is walked by parseResponse, using enter, skip, value and length,
 * which share one int[] cursor. Replies with a usable device ID and MAC become PrinterDevice
 * objects for the listener, with duplicates dropped by MAC. mStopped is the only link between
 * stopSearch and the running loop.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import java.io.ByteArrayOutputStream;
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
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import printer.device.DeviceSearcher;

/**
 * Searches printers with SNMPv1 (community "public", UDP 161): one GetRequest sent to the given
 * address (broadcast or one printer) asks for the IEEE 1284 device ID and the MAC address of the
 * first interface. Each printer answering is reported once a search; the search ends with
 * onSearchError(0), or 1 when the socket failed. The system property "printer.port.161" points
 * the request at another port.
 */
public class SnmpSearch implements DeviceSearcher {
	/**
	 * Requested as the first binding, so parseResponse returns its value in values[0].
	 */
	public static final String OID_DEVICE_ID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";
	/**
	 * Second binding; search keeps a reply only when this value is exactly 6 bytes.
	 */
	public static final String OID_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6.1";

	public final String mAddress;
	/**
	 * Read and written only under the instance lock. It is set in startSearch and cleared by the
	 * worker thread before the listener hears the result.
	 */
	private boolean mWorking;
	/**
	 * Volatile so the worker's receive loop sees a stopSearch call from another thread without
	 * locking.
	 */
	public volatile boolean mStopped;
	/**
	 * Length of the receive window. search reads it once when it computes the deadline, so a
	 * change during a search has no effect on that search.
	 */
	public int mSearchMillis = 3000;

	public SnmpSearch(String address) {
		mAddress = address;
	}

	public synchronized boolean isWorking() {
		return mWorking;
	}

	@Override
	public int startSearch(final SearchListener listener) {
		// The test and the set happen under one lock, so a second concurrent call gets -1 instead
		// of starting a second thread.
		synchronized (this) {
			if (mWorking) {
				return -1;
			}
			mWorking = true;
			mStopped = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = search(listener);
				// mWorking is cleared before onSearchError, so a listener may call startSearch
				// again from inside that callback.
				synchronized (SnmpSearch.this) {
					mWorking = false;
				}
				if (listener != null) {
					listener.onSearchError(result);
				}
			}
		}, "SnmpSearch").start();
		return 0;
	}

	@Override
	public int stopSearch() {
		// Only raises the flag. The loop notices within about one 200 ms receive timeout, and the
		// listener still gets onSearchError(0).
		mStopped = true;
		return 0;
	}

	public final int search(SearchListener listener) {
		Set<String> found = new HashSet<>();
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			sock.setBroadcast(true);
			// The short timeout makes receive return regularly, so the loop can re-check mStopped
			// and the deadline.
			sock.setSoTimeout(200);
			byte[] request = getRequest("public", 1, OID_DEVICE_ID, OID_MAC_ADDRESS);
			sock.send(new DatagramPacket(request, request.length, InetAddress.getByName(mAddress),
					Integer.getInteger("printer.port.161", 161)));
			byte[] buffer = new byte[4096];
			// With the default 3000, replies are accepted for about 3 seconds after the request
			// was sent.
			long end = System.currentTimeMillis() + mSearchMillis;
			while (!mStopped && System.currentTimeMillis() < end) {
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				try {
					sock.receive(reply);
				} catch (SocketTimeoutException e) {
					// No reply in this 200 ms slice; loop again until the deadline.
					continue;
				}
				// reply.getData() is the shared buffer, and only the first two bindings are
				// decoded.
				byte[][] values = parseResponse(reply.getData(), reply.getLength(), 2);
				// parseResponse sets non-OCTET-STRING values to null, so this requires both values
				// to be octet strings and the MAC to be 6 bytes.
				if (values == null || values[0] == null || values[1] == null || values[1].length != 6) {
					continue;
				}
				StringBuilder mac = new StringBuilder();
				for (int i = 0; i < 6; i++) {
					if (i > 0) {
						mac.append('-');
					}
					// The & 0xFF stops sign extension, so byte -1 prints as "FF"; six bytes become
					// a string such as "0A-0B-0C-0D-0E-0F".
					mac.append(String.format(Locale.ENGLISH, "%02X", values[1][i] & 0xFF));
				}
				// Set.add returns false for a MAC already seen in this search, so a second reply
				// from the same printer is dropped.
				if (!found.add(mac.toString())) {
					continue;
				}
				String deviceId = new String(values[0], StandardCharsets.US_ASCII);
				PrinterDevice device = new PrinterDevice();
				device.setMacAddress(mac.toString());
				device.setIpAddress(reply.getAddress().getHostAddress());
				// The MDL field of the device ID, or null when there is none; the nickname starts
				// as the same value.
				device.setModelName(paramValue(deviceId, "MDL"));
				device.setNickname(device.getModelName());
				device.setDeviceId(deviceId);
				device.setProtocolSearching(1);
				int type;
				try {
					type = CLSSUtility.getProtocol(deviceId);
				} catch (CLSS_Exception e) {
					// A device ID that getProtocol rejects is handled as type 1.
					type = 1;
				}
				// Only type 2 maps to status protocol 2; every other type maps to 0.
				device.setProtocolGettingStatus(type == 2 ? 2 : 0);
				// Checked again so a reply decoded after stopSearch is not reported.
				if (listener != null && !mStopped) {
					listener.onDeviceFound(device);
				}
			}
			return 0;
		} catch (IOException e) {
			// Reached when socket creation, name resolution, send or a receive error other than a
			// timeout throws; the listener then gets 1.
			return 1;
		} finally {
			if (sock != null) {
				sock.close();
			}
		}
	}

	/**
	 * Splits on ";", then at the first colon, and compares the trimmed key. The value comes back
	 * untrimmed. For "MFG:X;MDL:Y;" with key "MDL" the result is "Y".
	 */
	private static String paramValue(String deviceId, String key) {
		for (String field : deviceId.split(";")) {
			int colon = field.indexOf(':');
			if (colon > 0 && field.substring(0, colon).trim().equals(key)) {
				return field.substring(colon + 1);
			}
		}
		return null;
	}

	/*
	 * BER encoding of an SNMPv1 GetRequest: SEQUENCE { version 0, community, GetRequest-PDU
	 * { request-id, error-status 0, error-index 0, SEQUENCE OF { SEQUENCE { oid, NULL } } } }
	 */
	public static byte[] getRequest(String community, int requestId, String... oids) {
		// Each binding is SEQUENCE { OID, NULL }; 05 00 is the empty value a GetRequest carries.
		ByteArrayOutputStream bindings = new ByteArrayOutputStream();
		for (String oid : oids) {
			byte[] binding = concat(tlv(0x06, encodeOid(oid)), new byte[]{0x05, 0x00});
			write(bindings, tlv(0x30, binding));
		}
		// request-id is a single content byte, so requestId 1 encodes as 02 01 01.
		byte[] pdu = concat(tlv(0x02, new byte[]{(byte) requestId}), tlv(0x02, new byte[]{0}),
				tlv(0x02, new byte[]{0}), tlv(0x30, bindings.toByteArray()));
		// Version 0 is SNMPv1, and tag 0xA0 wraps the GetRequest-PDU.
		byte[] message = concat(tlv(0x02, new byte[]{0}),
				tlv(0x04, community.getBytes(StandardCharsets.US_ASCII)), tlv(0xA0, pdu));
		return tlv(0x30, message);
	}

	/**
	 * Returns the values of the first count bindings of a GetResponse (0xA2) with error-status 0,
	 * or null.
	 */
	public static byte[][] parseResponse(byte[] data, int length, int count) {
		try {
			// A one-element array, so enter, skip, value and length can all advance the same
			// cursor.
			int[] pos = {0};
			// enter consumes a tag and its length but stays inside the constructed value; skip
			// consumes a whole TLV.
			enter(data, pos, 0x30);
			// These two skips pass the version and the community.
			skip(data, pos);
			skip(data, pos);
			enter(data, pos, 0xA2);
			// Skips request-id. The next value is error-status, and anything but 0 rejects the
			// reply.
			skip(data, pos);
			if (value(data, pos)[0] != 0) {
				return null;
			}
			// Skips error-index.
			skip(data, pos);
			enter(data, pos, 0x30);
			byte[][] values = new byte[count][];
			// Stops after count bindings or once the cursor reaches the packet length; slots not
			// reached stay null.
			for (int i = 0; i < count && pos[0] < length; i++) {
				enter(data, pos, 0x30);
				skip(data, pos);
				// The tag is peeked before value consumes it, so only OCTET STRING (0x04) values
				// are kept and any other type gives null.
				int tag = data[pos[0]] & 0xFF;
				byte[] v = value(data, pos);
				values[i] = tag == 0x04 ? v : null;
			}
			return values;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void enter(byte[] data, int[] pos, int tag) {
		if ((data[pos[0]] & 0xFF) != tag) {
			throw new IllegalArgumentException();
		}
		pos[0]++;
		length(data, pos);
	}

	private static void skip(byte[] data, int[] pos) {
		value(data, pos);
	}

	private static byte[] value(byte[] data, int[] pos) {
		pos[0]++;
		int len = length(data, pos);
		byte[] v = new byte[len];
		System.arraycopy(data, pos[0], v, 0, len);
		pos[0] += len;
		return v;
	}

	private static int length(byte[] data, int[] pos) {
		// Below 0x80 the byte is the length itself. Otherwise its low 7 bits count the bytes that
		// follow: 82 01 2C gives 300.
		int len = data[pos[0]++] & 0xFF;
		if (len < 0x80) {
			return len;
		}
		int n = len & 0x7F;
		len = 0;
		for (int i = 0; i < n; i++) {
			len = (len << 8) | (data[pos[0]++] & 0xFF);
		}
		return len;
	}

	/**
	 * Lengths up to 127 take one byte, up to 255 take 0x81 plus one byte, and larger ones take
	 * 0x82 plus two bytes; for example, 300 becomes 82 01 2C.
	 */
	public static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = value.length;
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len);
		}
		write(out, value);
		return out.toByteArray();
	}

	public static byte[] encodeOid(String oid) {
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two arcs share one byte: "1.3" gives 1*40+3 = 43 (0x2B).
		out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
		for (int i = 2; i < parts.length; i++) {
			long v = Long.parseLong(parts[i]);
			// Each later arc is written base-128, most significant group first, with the high bit
			// set on every group but the last. Leading zero groups are skipped, so 2699 =
			// 21*128+11 becomes 0x95 0x0B.
			int shift = 28;
			boolean started = false;
			for (; shift > 0; shift -= 7) {
				int b = (int) ((v >> shift) & 0x7F);
				if (b != 0 || started) {
					out.write(b | 0x80);
					started = true;
				}
			}
			// The last 7 bits go without the high bit; an arc of 0 becomes the single byte 00.
			out.write((int) (v & 0x7F));
		}
		return out.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			write(out, part);
		}
		return out.toByteArray();
	}

	/**
	 * The (array, offset, length) overload of ByteArrayOutputStream declares no IOException, so
	 * callers need no try block.
	 */
	private static void write(ByteArrayOutputStream out, byte[] data) {
		out.write(data, 0, data.length);
	}
}
