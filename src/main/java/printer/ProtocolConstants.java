package printer;

/**
 * Fixed parts of the "CPNP" packets that PrinterImageSender sends to the printer (UDP and TCP
 * 8609 side), beside the headers kept in RelayClient.
 */
public final class ProtocolConstants {

	private ProtocolConstants() {
	}

	/** 状態問い合わせ要求 (コマンド 0x51). 16 バイトのヘッダのみ. */
	public static final byte[] REQUEST_HEADER = RelayClient.pollRequest;

	/** 状態問い合わせ応答の先頭 (0x81, コマンド 0x51). */
	public static final byte[] RESPONSE_HEADER = RelayClient.pollResponseHeader;

	/** 接続要求の負載: 端末種別 (64 バイト欄). */
	public static final byte[] CONNECT_TERMINAL_TYPE = ascii("Android");

	/** 接続要求の負載: 端末名 (64 バイト欄). */
	public static final byte[] CONNECT_TERMINAL_NAME = ascii(android.os.Build.MODEL);

	/** 接続要求の負載: アプリケーション名 (残り 256 バイト欄). */
	public static final byte[] CONNECT_APP_NAME = ascii("PrintApp");

	private static byte[] ascii(String text) {
		return (text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}
}
