/*
 * Asks one host for a name over UDP: queryHostName sends searchRequest, then reads the first reply
 * that has the searchReply header. It reads a big-endian length at index 12 and decodes that many
 * bytes, less two, from index 18 as US-ASCII.
 */
package app.printer.search2;

import app.print.image.ImageUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * BJNPパケットによる検索関係
 * */
public class BjnpDiscovery {
	/*
	 応答パケットの12バイト目から4バイトがデータ長(ビッグエンディアン)、
	 18バイト目から文字列が続く
	 */
	public String queryHostName(String hostAddr) {
		// A null host gives null without opening a socket.
		if (hostAddr == null) {
			return null;
		}
		byte[] replyBuffer = new byte[4096];
		DatagramSocket sock = null;
		String result = null;
		try {
			sock = new DatagramSocket();
			try {
				sock.setSoTimeout(1000);
				DatagramPacket sendPkt = new DatagramPacket(searchRequest, searchRequest.length, InetAddress.getByName(hostAddr), app.device.socket.BjnpSession.port(8611));
				DatagramPacket recvPkt = new DatagramPacket(replyBuffer, replyBuffer.length);
				sock.send(sendPkt);
				Thread.sleep(100);
				// A receive timeout or other IOException waits 200 ms and retries, up to five
				// tries; any received packet ends the loop, whether or not it matches.
				for (int i = 0; i < 5; i++) {
					try {
						sock.receive(recvPkt);
						byte[] reply = ImageUtil.findBytePattern(searchReply, recvPkt.getData(), searchReply.length);
						// No matching header, or too few bytes for the length field, leaves the
						// result null.
						if (reply == null || reply.length < 12 + 4) {
							break;
						}
						int len = (reply[12 + 0] & 0xFF) * (256 * 256 * 256) +
								(reply[12 + 1] & 0xFF) * (256 * 256) +
								(reply[12 + 2] & 0xFF) * 256 +
								(reply[12 + 3] & 0xFF);
						// Example: length bytes 00 00 00 0A give 10, so 8 bytes from index 18
						// become the name; a length under 2, past the reply's end or over 1024 is
						// ignored.
						if (len >= 2 && len <= reply.length - (12 + 4) && len <= 1024) {
							byte[] str = new byte[len - 2];
							System.arraycopy(reply, 12 + 4 + 2, str, 0, str.length);
							result = new String(str, 0, str.length, "US-ASCII");
						}
						break;
					} catch (IOException e) {
						ImageUtil.sleepMillis(200);
						continue;
					}
				}
			} catch (IOException | InterruptedException e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
		} catch (IOException e) {

		}
		// Every caught failure reaches here, so the socket is closed before returning.
		if (sock != null) {
			sock.close();
		}
		return result;
	}

	public static final byte[] searchRequest = {// 検索要求パケット
			0x42, 0x4a, 0x4e, 0x50, 0x01, 0x30, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x04,
			0x00, 0x00, 0x00, 0x00,
	};
	// パケット情報が一致しているかを確認する
	public static final byte[] searchReply = {// 検索応答の解析
			0x42, 0x4a, 0x4e, 0x50, (byte) 0x81, 0x30, 0x00, 0x00
	};

	public static final byte[] nameRequest = {
			0x42, 0x4a, 0x4e, 0x50, 0x02, 0x30, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x04,
			0x00, 0x00, 0x00, 0x00,
	};
	public static final byte[] nameReply = {
			0x42, 0x4a, 0x4e, 0x50, (byte) 0x82, 0x30, 0x00, 0x00
	};
	public static final byte[] closeRequest = {
			0x42, 0x4a, 0x4e, 0x50, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00
	};
	public static final byte[] closeReply = {
			0x42, 0x4a, 0x4e, 0x50, (byte) 0x80, 0x00, 0x00, 0x00
	};
}
