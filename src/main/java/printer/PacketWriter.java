/*
 * Builds a fixed 104-byte little-endian header at the start of a caller's buffer. writeHeader
 * zeroes those 104 bytes and then places each field through writeLittleEndian. The public
 * imageLength, imageWidth and imageHeight fields are read during writeHeader, so they must be set
 * before it is called.
 */
package printer;

import java.util.Arrays;

/**
 * ヘッダー書き込みヘルパークラス.
 */
public class PacketWriter {

    /**
     * ヘッダーのフラグ1.
     */
    public int imageLength;
    /**
     * ヘッダーのフラグ2.
     */
    public int imageWidth;
    /**
     * ヘッダーのフラグ3.
     */
    public int imageHeight;

    /**
     * リトルエンディアンで書き込む.
     *
     * @param pData 書き込むデータ
     * @param pOffset 配列開始インデックス
     * @param pSize サイズ
     * @param pValue 書き込む値
     */
    public final void writeLittleEndian(final byte[] pData, final int pOffset, final int pSize,
            final long pValue) {
        // Writes the lowest byte first and drops any bytes beyond pSize. For example, pSize 2 and
        // value 0x0001 at offset 2 give 0x01 at index 2 and 0x00 at index 3.
        for (int i = 0; i < pSize; i++) {
            pData[i + pOffset] = (byte) ((pValue >>> (8 * i)) & 0xFF);
        }
    }

    /**
     * ヘッダーをかきこむ.
     *
	 * @param pData 書き込み先バッファ
     * @param pDataType データタイプ
     * @param pDataSize データサイズ
     */
    public final void writeHeader(final byte[] pData, final long pDataType, final long pDataSize) {
        // 16 * 6 + 8 = 104 bytes. Zeroing first keeps the unwritten gap from 32 to 95 at zero, and
        // the buffer must be at least 104 bytes long.
        Arrays.fill(pData, 0, 16 * 6 + 8, (byte) 0);
        writeLittleEndian(pData, 16 * 0 + 0, 2, 0x0000);
        writeLittleEndian(pData, 16 * 0 + 2, 2, 0x0001);
        // Total length is header plus payload; for example, pDataSize 1000 gives 1104.
        writeLittleEndian(pData, 16 * 0 + 4, 4, 16 * 6 + 8 + pDataSize);
        writeLittleEndian(pData, 16 * 0 + 8, 4, 0x00000000);
        writeLittleEndian(pData, 16 * 0 + 12, 4, 0x00000001);
        writeLittleEndian(pData, 16 * 0 + 16, 4, 0x00000000);
        writeLittleEndian(pData, 16 * 1 + 4, 4, imageLength);
        writeLittleEndian(pData, 16 * 1 + 8, 4, imageWidth);
        writeLittleEndian(pData, 16 * 1 + 12, 4, imageHeight);
        writeLittleEndian(pData, 16 * 6 + 0, 4, pDataType);
        writeLittleEndian(pData, 16 * 6 + 4, 4, pDataSize);
    }
}
