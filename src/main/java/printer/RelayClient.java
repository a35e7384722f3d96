/*
 * Speaks a header-plus-payload binary protocol with a print device: every request copies a header
 * template into the shared sendBuffer, stamps a sequence number into bytes 8-9 and sessionId into
 * bytes 10-11, writes it on the TCP output stream, and then reads the reply through readFrame into
 * the shared recvBuffer. socket, input, output and sessionId must already be set, or each request
 * method returns its failure value at once. discover tears the session down over UDP and clears
 * those fields. The shared buffers and sequence counter make an instance unsuitable for concurrent
 * calls.
 */
package printer;

import app.print.image.ImageUtil;
import app.device.socket.BjnpSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/*
 * 报文头部 (16 字节):
 * 
 *  0 - 3   : 校验串 0x43, 0x50, 0x4E, 0x50 ("CPNP")
 *  4       : 请求为 0x01, 回复为 0x81
 *  5       : 命令号, 回复时与请求相同
 *  6 - 7   : 回复时为状态码, 0 表示成功
 *  8 - 9   : Message ID (UINT_16)
 * 10 - 11  : Device ID (UINT_16)
 * 12 - 15  : 负载长度 (UINT_32), 不包括头部长度 0x10
 * 
 * 头部之后为负载.
 */
public class RelayClient {

	public final static byte[] discoverRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x10, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, (byte)0x88,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	/**
	 * Template for the UDP command sent by discover, with a zero payload length; bytes 8-11 are
	 * filled per call.
	 */
	public final static byte[] discoverHeader = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x11, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	/**
	 * Per-chunk header for send, which overwrites bytes 8-15 with sequence, session and chunk
	 * length.
	 */
	public final static byte[] sendHeader = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x21, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	public final static byte[] sendResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte)0x81, 0x21, 0x00, 0x00};
	
	public final static byte[] magic = { 0x43, 0x50, 0x4e, 0x50 };
	
	/**
	 * Declares a 4-byte payload; setChannel overwrites the trailing four bytes with the slot
	 * number.
	 */
	public final static byte[] queryHeader = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x14, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x04,
		0x00, 0x00, 0x00, 0x1e };
	
	public final static byte[] queryResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte)0x81, 0x14, 0x00, 0x00 };
	
	public final static byte[] pollRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x51, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00		
	};
	
	public final static byte[] pollResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte)0x81, 0x51, 0x00, 0x00
	};

	/**
	 * Also declares a 4-byte payload; setLimit overwrites bytes 16-19 with the seconds value.
	 */
	public final static byte[] limitRequest = {
		0x43, 0x50, 0x4e, 0x50, 0x01, 0x52, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00, (byte)0x84, 0x00	
	};
	
	/**
	 * Ends before the status bytes, unlike the other reply templates, so setLimit checks bytes 6-7
	 * itself.
	 */
	public final static byte[] limitResponseHeader = {
		0x43, 0x50, 0x4e, 0x50, (byte)0x81, 0x52
	};
	
	/**
	 * Holds one reply; readFrame gives up with 0 once these 8256 bytes are filled without a
	 * complete frame.
	 */
	public byte[] recvBuffer = new byte[64 + 4096 + 4096];
	/**
	 * Sized as chunkSize plus 64, so a full chunk plus its 16-byte header fits.
	 */
	public byte[] sendBuffer = new byte[33856];
	
	/**
	 * Largest payload one send call transmits; it must stay at most sendBuffer.length minus 16.
	 */
	public int chunkSize = 33792;
	
	/**
	 * Starts at 1, but nextSequence increments before returning, so the first stamped id is 2.
	 */
	public int sequence = 1;
	
	public Socket socket = null;
	public DataInputStream input = null;
	public DataOutputStream output = null;
	public int sessionId = 0;
	public String host = null;
	public int port = 0;
	
	public long deadline = 0;
	public long lastActive = 0;
	
	/** 连接被拒绝的次数, 更新连接时重新发送 */
	public long retryCount = 0;
	/** 设备拒绝连接时返回的令牌, 更新连接时重新发送 */
	public long retryToken = 0;
	/** 连接后查询到的打印机缓冲区大小 */
	public int negotiatedLength = 4096;
	
	public RelayClient() {
	}
	  
	/**
	 * 关闭连接, 并通过 UDP 向设备发送 0x11 命令, 然后清空连接状态
	 */
	public void discover() {
		DatagramSocket sock = null;
		
		try {
			if (null != socket) socket.close();
		} catch (IOException ie) {
		} // ~ try
		
		// Without a session or host there is no one to notify, so the state is only cleared.
		if (0 == sessionId || null == host) {
			socket = null;
			input = null;
			output = null;
			sessionId = 0;
			host = null;
			port = 0;
			return;
		} // ~ if
		
		System.arraycopy(discoverHeader, 0, sendBuffer, 0, discoverHeader.length);
		int sid = nextSequence();
		sendBuffer[8] = (byte)(((sid & 0xFF00) >>> 8));
		sendBuffer[9] = (byte)((sid & 0xFF));
		
		sendBuffer[10] = (byte)(((sessionId & 0xFF00) >>> 8));
		sendBuffer[11] = (byte)((sessionId & 0xFF));
		
		sendBuffer[4] = 0x01;
		sendBuffer[5] = 0x11;
		
		try {
			sock = new DatagramSocket();
			sock.setSoTimeout(1000);
			// Sends only the 16 header bytes, so no payload follows.
			DatagramPacket sd = new DatagramPacket(sendBuffer,
						discoverHeader.length, InetAddress.getByName(host), BjnpSession.port(0x21a1));
			sock.send(sd);
			
			// Gives the device time to answer before the 1-second receive timeout starts.
			ImageUtil.sleepMillis(200);
			
			DatagramPacket rdp  = new DatagramPacket(recvBuffer,
						recvBuffer.length);
			
			try {
				sock.receive(rdp);
				int type = ((((int)recvBuffer[6]) << 8) +
									(((int)recvBuffer[7]) & 0xFF));
				sid = ((((int)recvBuffer[8]) << 8) +
									(((int)recvBuffer[9]) & 0xFF));
			} catch (IOException ie) {
			}
			
			sock.close();
		} catch (IOException ie) {
			if (null != sock) {
				sock.close();
			} // ~ if
		} // ~ try
		
		// Reached whether sending or receiving succeeded or failed, so the session state always
		// ends cleared.
		socket = null;
		input = null;
		output = null;
		sessionId = 0;
		host = null;
		port = 0;
	}
	
	/**
	 * 查询打印机缓冲区大小
	 * @return		打印机缓冲区大小
	 */
	public final int queryLength() {
		if (null == input || null == output) return 4096;
		
		if (0 == sessionId) return 4096;
	
		int amount = 0;
		
		try {
			System.arraycopy(pollRequest, 0, sendBuffer, 0, pollRequest.length);
			int sid = nextSequence();
			sendBuffer[8] = (byte)(((sid & 0xFF00) >>> 8));
			sendBuffer[9] = (byte)((sid & 0xFF));
			
			sendBuffer[10] = (byte)(((sessionId & 0xFF00) >>> 8));
			sendBuffer[11] = (byte)((sessionId & 0xFF));
			
			output.write(sendBuffer, 0, pollRequest.length);
			output.flush();
			ImageUtil.sleepMillis(10);
			// Any length below 16 means no complete header arrived, so the reply is treated as
			// failed.
			int len = readFrame(input);
			// 失败时返回读取到的长度
			amount = len;
			if (len < 16)
				throw new IOException();
			
			byte patterns[] = ImageUtil.findBytePattern(pollResponseHeader, 
								recvBuffer, pollResponseHeader.length);
			if (null == patterns)
				throw new IOException();
			
			// Moves the matched reply to the front of recvBuffer so the payload can be read at
			// fixed offsets 16-19.
			System.arraycopy(patterns, 0, recvBuffer, 0, patterns.length);
			amount = ((((int)recvBuffer[16] & 0xFF) << 24) +
							(((int)recvBuffer[17] & 0xFF) << 16) +
							(((int)recvBuffer[18] & 0xFF) << 8) +
							(((int)recvBuffer[19]) & 0xFF));
		
		} catch (IOException ie) {
		}
		
		// A read error (-1) or a payload value with its top bit set becomes 4096.
		if (0 > amount) amount = 4096;
		return amount;
	}

	/**
	 * 设置图片多长时间删除
	 * @param seconds	删除时间，单位: 秒
	 * @return			执行成功与否
	 */
	public final boolean setLimit(int seconds) {
		if (null == input || null == output) return false;
		
		if (0 == sessionId) return false;
	
		try {
			System.arraycopy(limitRequest, 0, sendBuffer, 0, limitRequest.length);
			int sid = nextSequence();
			sendBuffer[8] = (byte)(((sid & 0xFF00) >>> 8));
			sendBuffer[9] = (byte)((sid & 0xFF));
			
			sendBuffer[10] = (byte)(((sessionId & 0xFF00) >>> 8));
			sendBuffer[11] = (byte)((sessionId & 0xFF));
			
			// Writes seconds big-endian into the 4-byte payload, e.g. 300 gives 00 00 01 2C.
			sendBuffer[16] = (byte)(((seconds & 0xFF000000) >>> 24));
			sendBuffer[17] = (byte)((seconds & 0xFF0000) >>> 16);
			sendBuffer[18] = (byte)((seconds & 0xFF00) >>> 8);
			sendBuffer[19] = (byte)(seconds & 0xFF);
			
			output.write(sendBuffer, 0, limitRequest.length);
			output.flush();
			ImageUtil.sleepMillis(10);
			int len = readFrame(input);
			if (len < 16)
				throw new IOException();
			
			byte patterns[] = ImageUtil.findBytePattern(limitResponseHeader, 
								recvBuffer, limitResponseHeader.length);
			if (null == patterns)
				throw new IOException();
		
			// Status sits in reply bytes 6-7 as laid out in the header description.
			int status = (recvBuffer[6] & 0xFF) * 256 + (recvBuffer[7] & 0xFF);
			// 0 = success
			if (0 != status) return false;
	
			return true;
		} catch (IOException ie) {
			return false;
		}
	}
	
	/**
	 * 设置打印图片位置（第几打印槽）
	 * @param pos		打印槽位置
	 * @return			执行成功与否
	 */
	public final boolean setChannel(int pos) {
		if (null == input || null == output) return false;
		
		if (0 == sessionId) return false;
	
		try {
			System.arraycopy(queryHeader, 0, sendBuffer, 0, queryHeader.length);
			int sid = nextSequence();
			sendBuffer[8] = (byte)(((sid & 0xFF00) >>> 8));
			sendBuffer[9] = (byte)((sid & 0xFF));
			
			sendBuffer[10] = (byte)(((sessionId & 0xFF00) >>> 8));
			sendBuffer[11] = (byte)((sessionId & 0xFF));
	
			// The slot number goes big-endian into the payload; the reply is checked only for its
			// header, not its status.
			sendBuffer[16] = (byte)(((pos & 0xFF000000) >>> 24));
			sendBuffer[17] = (byte)((pos & 0xFF0000) >>> 16);
			sendBuffer[18] = (byte)((pos & 0xFF00) >>> 8);
			sendBuffer[19] = (byte)(pos & 0xFF);
			
			output.write(sendBuffer, 0, queryHeader.length);
			output.flush();
			ImageUtil.sleepMillis(10);
			int len = readFrame(input);
			if (len < 16)
				throw new IOException();
			
			byte patterns[] = ImageUtil.findBytePattern(queryResponseHeader, 
								recvBuffer, queryResponseHeader.length);
			if (null == patterns)
				throw new IOException();
	
		} catch (IOException ie) {
			return false;
		}
		return true;
	}
	
	/**
	 * 发送图片
	 * @param pdata			图片数据内容
	 * @param off			偏移量，图片数据偏移，一般是 0 
	 * @param length		图片数据长度
	 * @return				发送字节、-1表示执行失败
	 */
	public int send(byte[] pdata, int off, int length) {
		if (null == socket || null == input || null == output) return -1;
		
		if (0 == sessionId || null == pdata) return -1;
		
		if (1 > length) return -1;
		
		// Only the first chunkSize bytes are handled per call; e.g. length 50000 sends 33792 and
		// returns that count, so the caller must call again with off advanced by the return value.
		int amount = length > chunkSize ? chunkSize : length;
		int pos = 0;
		long start = System.currentTimeMillis();
		
		try {
			while (true) {
				boolean timeout = false;
	
				long ct = System.currentTimeMillis();
				
				// The whole transfer has a 4-second budget; when it runs out the bytes
				// acknowledged so far are returned.
				if (start + 4000 < ct) {
					start = ct;
					timeout = true;
				} // ~ if
				
				if (timeout) {
					return pos;
				}
				
				System.arraycopy(sendHeader, 0, sendBuffer, 0, sendHeader.length);
				int sid = nextSequence();
				sendBuffer[8] = (byte)(((sid & 0xFF00) >>> 8));
				sendBuffer[9] = (byte)((sid & 0xFF));
				
				sendBuffer[10] = (byte)(((sessionId & 0xFF00) >>> 8));
				sendBuffer[11] = (byte)((sessionId & 0xFF));
				
				// ct is reused here as the bytes still unsent in this call, which becomes the
				// frame's payload length.
				ct = amount - pos;
				
				sendBuffer[12] = (byte)(((ct & 0xFF000000) >>> 24));
				sendBuffer[13] = (byte)((ct & 0xFF0000) >>> 16);
				sendBuffer[14] = (byte)((ct & 0xFF00) >>> 8);
				sendBuffer[15] = (byte)(ct & 0xFF);
				System.arraycopy(pdata, pos + off, sendBuffer, 16, (int)ct);
				
				int i = 0;
				
				// 添加重传机制，最多 3 次
				for (i = 0; i < 4; ++i) {
					try {
						output.write(sendBuffer, 0, (int)ct + 16);
						output.flush();
						break;
					} catch (SocketTimeoutException ex) {
						if (i >= 3) {
							throw ex;
						} // ~ if
					} // ~ try
				} // ~ for
				
				// Each chunk waits for its acknowledgement before the next is sent.
				int len = readFrame(input);
				if (len < 16) throw new IOException();
				
				byte patterns[] = ImageUtil.findBytePattern(sendResponseHeader, recvBuffer,
											sendResponseHeader.length);
				if (null == patterns) throw new IOException();
				System.arraycopy(patterns, 0, recvBuffer, 0, patterns.length);
				// The reply payload holds how many bytes the device accepted, which may be fewer
				// than sent.
				int sent = ((((int)recvBuffer[16] & 0xFF) << 24) +
									(((int)recvBuffer[17] & 0xFF) << 16) +
									(((int)recvBuffer[18] & 0xFF) << 8) +
									(((int)recvBuffer[19]) & 0xFF));
				
				// Unaccepted bytes are resent from pos on the next pass; a reply of 0 repeats
				// until the 4-second budget ends.
				pos += sent;
				if (pos >= amount) break;
				
				ImageUtil.sleepMillis(200);
			} // ~ while
			
		} catch (SocketTimeoutException se) {
		} catch (IOException ie) {
			return -1;
		}
		
		// Reached on full completion or a write timeout; any other I/O error returned -1 instead.
		return pos;
	}
	
	/**
	 * 接收报文内容
	 * @return		读取到的字节数, 超时或出错时为 0 或 -1
	 */
	public final int readFrame(DataInputStream input) {
		// Uses the parameter, not the field of the same name, so callers choose the stream.
		long start = System.currentTimeMillis();
		int len = 0;
		
		while (true) {
			boolean timeout = false;
			
			long ct = System.currentTimeMillis();
			
			if (start + 4000 < ct) {
				timeout = true;
				start = ct;
			} // ~ if
			
			if (timeout) {
				return 0;
			}
			
			// A full buffer with no complete frame counts as failure.
			if (len >= recvBuffer.length) return 0;
			
			int r;
			try {
				// Appends after bytes already read, so a frame may arrive over several reads.
				r = input.read(recvBuffer, len, recvBuffer.length - len);
			} catch (SocketTimeoutException se) {
				r = 0;
			} catch (IOException ie) {
				return -1;
			}
			if (r < 0) return -1;
			
			len += r;
			// The length field is unknown until the 16-byte header is in.
			if (len < 16) continue;
			
			// If the magic bytes are not found the data is rejected; when found they are moved to
			// offset 0 so header fields line up.
			byte patterns[] = ImageUtil.findBytePattern(magic, recvBuffer,
										magic.length);
			if (null == patterns) return 0;
			System.arraycopy(patterns, 0, recvBuffer, 0, patterns.length);
			
			// 头部 + 负载全部收到
			int total = ((((int)recvBuffer[12] & 0xFF) << 24) +
								(((int)recvBuffer[13] & 0xFF) << 16) +
								(((int)recvBuffer[14] & 0xFF) << 8) +
								(((int)recvBuffer[15]) & 0xFF)) + 16;
			
			// E.g. a length field of 4 gives total 20, so reading continues until at least 20
			// bytes are held.
			if (len >= total) break;
		} // ~ while
		
		return len;
	}
	
	/**
	 * 分配序号
	 * @return		序号
	 */
	public final int nextSequence() {
		// Wraps so the value always fits the 16-bit id in bytes 8-9.
		sequence += 1;
		// 超出 1 ~ 65535 时回到 1
		if (1 > sequence || sequence > 65535) sequence = 1;
		
		return sequence;
	}
}
