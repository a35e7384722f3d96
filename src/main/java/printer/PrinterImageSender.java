/*
 * Talks to a printer over UDP and TCP and stages one image for sending. discoverPrinter queries an
 * address and builds a PrinterCapability from the reply. connect registers over UDP to get a
 * session id and port, then opens the TCP streams kept in the shared RelayClient; receiveImage
 * then polls status over those streams. loadImage checks an image's size against a capability and
 * records its length and dimensions in the PacketWriter, holding an open file or decrypted bytes
 * until close. Discovery and status polling both copy their payload into receiveBuffer and build
 * their result from it.
 */
package printer;

import android.graphics.BitmapFactory;

import app.device.socket.BjnpSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.crypto.CipherInputStream;

import app.print.image.ImageUtil;

/**
 * 複合機に画像を送信するためのコネクション。
 * 
 */
public class PrinterImageSender {
	
	/** 送受信データ処理部。 */
	public RelayClient connection;
	
	/** 受信データ処理部。 */
	public ReceiveBuffer buffer;
	
	/** 送信データ構築処理部。 */
	public PacketWriter header;
	
	/** 受信バッファ。 */
	public byte[] receiveBuffer;
	
	/** 画像送信バッファ。 */
	public byte[] sendBuffer;
	
	/** 送信画像ファイル。 */
	public RandomAccessFile imageFile;
	
	/** 送信画像データ。 */
	public byte[] imageData;
	
	/** 送信画像データ実際の長さ。 */
	public int imageLength;
	
	/**
	 * コンストラクタ。
	 */
	public PrinterImageSender() {
		this.connection = new RelayClient();
		this.buffer = new ReceiveBuffer();
		this.header = new PacketWriter();
		this.receiveBuffer = new byte[4096];
		this.sendBuffer = new byte[524356];
		this.imageFile = null;
		this.imageData = null;
		this.imageLength = 0;
	}
	
	/**
	 * 開放処理。
	 */
	public void close() {
		// Releases whichever image source loadImage left, the open file or the decrypted bytes;
		// close errors are swallowed and imageLength is left as it was.
		synchronized (this) {
			if (this.imageFile != null) {
				try {
					this.imageFile.close();
					
				} catch (Exception e) {
					e.toString();
				}
				this.imageFile = null;
			}
			this.imageData = null;
		}
	}
	
	/**
	 * プリンターを発見する。
	 * 
	 * @param address 送信先ブロードキャスト用IP・アドレス。
	 */
	public PrinterCapability discoverPrinter(final String address) {
		// Returns null unless a reply arrives whose payload declares at least 512 bytes that fit
		// the 4096-byte receiveBuffer; those bytes are copied there before the capability is built
		// from it.
		final byte[] data = this.receiveBuffer;
		final int maxLength = data.length;
		int length = -1;
		if (address != null && data != null && maxLength >= 512) {
			final byte[] reply = new byte[4096];
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				// Each receive waits at most 1000 ms, so five timed-out tries end discovery after
				// roughly five seconds.
				socket.setSoTimeout(1000);
				final DatagramPacket request = new DatagramPacket(
					ProtocolConstants.REQUEST_HEADER,
					ProtocolConstants.REQUEST_HEADER.length,
					InetAddress.getByName(address), BjnpSession.port(8609));
				final DatagramPacket response = new DatagramPacket(reply, 4096);
				socket.send(request);
				ImageUtil.sleepMillis(10);
				// Only timeouts loop again; the first datagram actually received ends the loop
				// whether or not it holds the response header.
				for (int i = 0; i < 5; ++i) {
					byte[] payload;
					try {
						socket.receive(response);
						payload = ImageUtil.findBytePattern(
							ProtocolConstants.RESPONSE_HEADER, response.getData(),
							ProtocolConstants.RESPONSE_HEADER.length);
					} catch (InterruptedIOException e) {
						// タイムアウトした場合は再受信する
						continue;
					}
					// For example bytes 12..15 of 00 00 02 00 give a size of 512, the smallest
					// size accepted below; the data itself starts at offset 16.
					if (payload != null) {
						// 12～15バイト目がデータ長(ビッグエンディアン)
						final int size = ((payload[12] & 0xff) << 24)
							+ ((payload[13] & 0xff) << 16)
							+ ((payload[14] & 0xff) << 8)
							+ (payload[15] & 0xff);
						if (size <= payload.length && size <= maxLength) {
							System.arraycopy(payload, 16, data, 0, size);
							length = size;
						}
					}
					break;
				}
			} catch (IOException e) {
				length = -1;
				
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
		}
		if (length < 512) {
			return null;
		}
		return new PrinterCapability(this.receiveBuffer);
	}
	
	/**
	 * ステータスを受信する。
	 */
	public PrintStatus receiveImage() {
		// Polls up to 100 times: a failed attempt leaves length -1 and sleeps 10 ms, a zero-length
		// status retries at once, and the first non-empty status ends the loop.
		int length = -1;
		for (int i = 0; i < 100; ++i) {
			final RelayClient client = this.connection;
			final byte[] data = this.receiveBuffer;
			final int maxLength = data.length;
			if (client.socket != null && client.input != null
					&& client.output != null && client.sessionId != 0
					&& data != null && maxLength >= 1) {
				try {
					// Each poll sends the request header with a fresh sequence number at bytes 8-9
					// and the session id from connect at bytes 10-11, both big-endian, so connect
					// must have succeeded first.
					System.arraycopy(ProtocolConstants.REQUEST_HEADER, 0,
						client.sendBuffer, 0, ProtocolConstants.REQUEST_HEADER.length);
					final int sequence = client.nextSequence();
					client.sendBuffer[8] = (byte) ((sequence & 0xff00) >>> 8);
					client.sendBuffer[9] = (byte) (sequence & 0xff);
					client.sendBuffer[10] = (byte) ((client.sessionId & 0xff00) >>> 8);
					client.sendBuffer[11] = (byte) (client.sessionId & 0xff);
					client.output.write(client.sendBuffer, 0,
						ProtocolConstants.REQUEST_HEADER.length);
					client.output.flush();
					ImageUtil.sleepMillis(10);
					// A frame shorter than 16 bytes, a frame without the response header, or a
					// declared length over 4096 all count as a failed attempt through the
					// IOException catch.
					if (client.readFrame(client.input) < 16) {
						throw new IOException();
					}
					final byte[] payload = ImageUtil.findBytePattern(
						ProtocolConstants.RESPONSE_HEADER, client.recvBuffer,
						ProtocolConstants.RESPONSE_HEADER.length);
					if (payload == null) {
						throw new IOException();
					}
					// The unwrapped payload is copied over the start of recvBuffer, so the
					// offsets below refer to the payload.
					System.arraycopy(payload, 0, client.recvBuffer, 0, payload.length);
					// 12～15バイト目がデータ長(ビッグエンディアン)
					length = ((client.recvBuffer[12] & 0xff) << 24)
						+ ((client.recvBuffer[13] & 0xff) << 16)
						+ ((client.recvBuffer[14] & 0xff) << 8)
						+ (client.recvBuffer[15] & 0xff);
					if (length > maxLength) {
						throw new IOException();
					}
					System.arraycopy(client.recvBuffer, 16, data, 0, length);
				} catch (IOException e) {
					length = -1;
				}
			} else {
				length = -1;
			}
			if (length < 0) {
				ImageUtil.sleepMillis(10);
			} else if (length != 0) {
				break;
			}
		}
		// Null means the last attempt failed; after 100 zero-length replies a PrintStatus of
		// length 0 is still returned.
		if (length < 0) {
			return null;
		}
		return new PrintStatus(this.receiveBuffer, length);
	}
	
	/**
	 * 暗号化された画像を読み込む。
	 * 
	 * @param image 画像ファイル。
	 * @param password 画像パスワード。
	 * @param cap プリンター・ケーパビリティ。
	 * @return 読み込めたならtrue、読み込めなかったならfalse。
	 */
	public final boolean loadEncryptedImage(final File image,
			final String password, final PrinterCapability cap) {
		// Decrypts the whole file into imageData through the stream from
		// ImageUtil.openDecryptingStream, then checks its bounds; every failure path, a null
		// stream or empty output included, reaches the catch and returns false.
		InputStream file = null;
		CipherInputStream input = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			file = new FileInputStream(image);
			input = ImageUtil.openDecryptingStream(file, password);
			if (input != null) {
				// The buffer is the file size plus fixed headroom; decrypted output that would
				// pass its end throws and the load fails.
				this.imageData =
					new byte[(int)image.length() + 2097152];
				int readLength = 0;
				int data = 0;
				while ((data = input.read()) >= 0) {
					if (this.imageData.length <= readLength) {
						throw new Exception("");
					}
					this.imageData[readLength] = (byte)data;
					++readLength;
				}
				this.imageLength = readLength;
				if (this.imageLength != 0) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(this.imageData, 0,
						this.imageLength, options);
					// Width and height must both lie within the capability's minimum and maximum,
					// inclusive at both ends; loadPlainImage applies the same test.
					if ((options.outWidth <= cap.maxWidth)
							&& (options.outHeight <= cap.maxHeight)
							&& (options.outWidth >= cap.minWidth)
							&& (options.outHeight >= cap.minHeight)) {
						final PacketWriter writer = this.header;
						writer.imageLength = this.imageLength;
						writer.imageWidth = options.outWidth;
						writer.imageHeight = options.outHeight;
						return true;
					}
				}
			}
			throw new Exception("");
			
		} catch (Exception e) {
			e.toString();
			
		} finally {
			if (input != null) {
				try {
					input.close();
				
				} catch (Exception e) {
				}
			}
			if (file != null) {
				try {
					file.close();
				
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	/**
	 * 画像を読み込む(暗号化されている場合は 対応先パスワードで復号、デコードを行う)
	 * 
	 * @param path 画像ファイルの絶対パス
	 * @param password 画像パスワード
	 * @param cap プリンター・ケーパビリティ。
	 * @return 読み込めたならtrue、読み込めなかったならfalse
	 */
	public boolean loadImage(final String path, final String password,
			final PrinterCapability cap) {
		synchronized (this) {
			if (path.isEmpty()) {
				return false;
			}
			final File image = new File(path);
			// Any previous image file or data is released first, so the previous image never
			// survives a new load attempt.
			this.close();
			this.imageData = null;
			this.imageLength = 0;
			// Only an empty password selects the unencrypted path; any other value, null included,
			// goes through decryption.
			if ("".equals(password)) {
				return this.loadPlainImage(image, cap);
			} else {
				return this.loadEncryptedImage(image, password, cap);
			}
		}
	}
	
	/**
	 * 平文の画像を読み込む。
	 * 
	 * @param image 読み込む画像。
	 * @param cap プリンター・ケーパビリティ。
	 */
	public final boolean loadPlainImage(
			final File image, final PrinterCapability cap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), options);
		if ((options.outWidth <= cap.maxWidth)
				&& (options.outHeight <= cap.maxHeight)
				&& (options.outWidth >= cap.minWidth)
				&& (options.outHeight >= cap.minHeight)) {
			try {
				this.imageFile = new RandomAccessFile(image, "r");
				
			} catch (Exception e) {
				e.toString();
				return false;
			}
			this.imageLength = (int)image.length();
			// Casting the long file length to int can turn negative for very large files, and that
			// case is rejected.
			if (this.imageLength < 0) {
				return false;
			}
			final PacketWriter writer = this.header;
			writer.imageLength = this.imageLength;
			writer.imageWidth = options.outWidth;
			writer.imageHeight = options.outHeight;
			return true;
			
		} else {
			return false;
		}
	}
	
	/**
	 * プリンターに接続する。
	 * 
	 * @param address プリンターのIP address。
	 * @param update 接続先情報を更新するならtrue。
	 * @return 接続状態。
	 */
	public int connect(final String address, final boolean update){
		// Returns 0 once the TCP streams are open, -2 if the address is null or a stream already
		// exists, -1 when UDP registration gives no session, and -3 when the TCP connect fails.
		final RelayClient client = this.connection;
		if (address == null || client.socket != null
				|| client.input != null || client.output != null) {
			return -2;
		}
		client.host = address;
		
		// 接続要求パケットを組み立てる
		final byte[] request = client.sendBuffer;
		// The request is the discover request followed by terminal type, terminal name and
		// application name at offsets 0, 64 and 128 past its end.
		System.arraycopy(RelayClient.discoverRequest, 0,
			request, 0, RelayClient.discoverRequest.length);
		final int sequence = client.nextSequence();
		request[8] = (byte) ((sequence & 0xff00) >>> 8);
		request[9] = (byte) (sequence & 0xff);
		System.arraycopy(ProtocolConstants.CONNECT_TERMINAL_TYPE, 0, request,
			RelayClient.discoverRequest.length,
			ProtocolConstants.CONNECT_TERMINAL_TYPE.length);
		System.arraycopy(ProtocolConstants.CONNECT_TERMINAL_NAME, 0, request,
			RelayClient.discoverRequest.length + 64,
			ProtocolConstants.CONNECT_TERMINAL_NAME.length);
		System.arraycopy(ProtocolConstants.CONNECT_APP_NAME, 0, request,
			RelayClient.discoverRequest.length + 64 + 64,
			ProtocolConstants.CONNECT_APP_NAME.length);
		// With update, the retry count and token from the last rejected reply go into bytes 16-19
		// and 20-23, big-endian, keeping only their low 32 bits; otherwise both restart at zero.
		if (update) {
			// 前回の再試行情報を埋め込む
			final long count = client.retryCount;
			request[16] = (byte) (count >>> 24);
			request[17] = (byte) (count >>> 16);
			request[18] = (byte) (count >>> 8);
			request[19] = (byte) count;
			final long token = client.retryToken;
			request[20] = (byte) (token >>> 24);
			request[21] = (byte) (token >>> 16);
			request[22] = (byte) (token >>> 8);
			request[23] = (byte) token;
		} else {
			client.retryCount = 0L;
			client.retryToken = 0L;
		}
		
		// UDPで接続先ポートを問い合わせる
		boolean registered;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);
			// Always sends 408 bytes from sendBuffer, then waits 200 ms before a 1000 ms receive.
			socket.send(new DatagramPacket(request, 408,
				InetAddress.getByName(address), BjnpSession.port(8609)));
			ImageUtil.sleepMillis(200);
			final byte[] reply = client.recvBuffer;
			socket.receive(new DatagramPacket(reply, reply.length));
			registered = true;
		} catch (IOException e) {
			registered = false;
			
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		if (registered) {
			final byte[] reply = client.recvBuffer;
			// Replies whose sequence bytes do not echo this request are ignored, leaving sessionId
			// and port as they were.
			if ((reply[8] & 0xff) * 256 + (reply[9] & 0xff) == sequence) {
				// A zero status in bytes 6-7 accepts the registration; for example bytes 20-21 of
				// 0x23 0x83 give port 35*256+131 = 9091.
				if ((reply[6] & 0xff) * 256 + (reply[7] & 0xff) == 0) {
					client.sessionId = (reply[10] & 0xff) * 256 + (reply[11] & 0xff);
					client.port = (reply[20] & 0xff) * 256 + (reply[21] & 0xff);
					client.retryCount = 0L;
					client.retryToken = 0L;
				} else {
					// A nonzero status counts a retry and keeps the printer's token so the next
					// call with update can send it back.
					client.retryCount += 1L;
					client.retryToken = ((long) (reply[16] & 0xff) << 24)
						+ ((long) (reply[17] & 0xff) << 16)
						+ ((long) (reply[18] & 0xff) << 8)
						+ (reply[19] & 0xff);
				}
			}
			registered = client.sessionId != 0 && client.port != 0;
		}
		if (!registered) {
			client.host = null;
			return -1;
		}
		
		// TCPで接続する
		boolean connected = true;
		try {
			client.socket = new Socket();
			client.socket.connect(
				new InetSocketAddress(client.host, client.port), 3000);
			// Connect waits up to 3000 ms and each read up to 5000 ms; Nagle is disabled so small
			// frames go out at once.
			client.socket.setSoTimeout(5000);
			client.socket.setTcpNoDelay(true);
			client.input = new DataInputStream(client.socket.getInputStream());
			client.output = new DataOutputStream(client.socket.getOutputStream());
			client.setChannel(PrinterImageSender.CHANNEL_SETTING);
		} catch (IOException e) {
			connected = false;
		}
		// The limit and negotiated length are set only after the streams and the channel are in
		// place.
		if (connected) {
			client.setLimit(33792);
			client.negotiatedLength = client.queryLength();
		} else {
			client.discover();
		}
		return connected ? 0 : -3;
	}
	
	/**
	 * 接続の確立を確認する。
	 * 
	 * @return 接続確立ならtrue。
	 */
	public boolean verifyConnection(){
		// Sends a 64-byte block whose header is written little-endian: a two-byte 0, a two-byte 2,
		// a four-byte 64 equal to the block length and a four-byte 0, the rest zero; true only if
		// send reports all 64 bytes.
		PacketWriter writer = this.header;
		byte[] data = new byte[64];
		writer.writeLittleEndian(data, 0, 2, 0L);
		writer.writeLittleEndian(data, 2, 2, 2L);
		writer.writeLittleEndian(data, 4, 4, 64L);
		writer.writeLittleEndian(data, 8, 4, 0L);
		int len = this.connection.send(
			data, 0, 64);
		return 64 == len;
	}
	
	/**
	 * コネクション設定チャンネル。
	 */
	private final static int CHANNEL_SETTING = 80;
	
}
