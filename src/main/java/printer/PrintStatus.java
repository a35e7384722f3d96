/*
 * Decodes a printer status reply into read-only fields and renders them as readable text. The
 * constructor accepts the reply only when at least 64 bytes arrived and the two-byte little-endian
 * value at offset 0 is zero. Otherwise every number is zero and valid is false. toString maps
 * errorCode, dataRequest and deviceStatus to symbolic names, falling back to "Unknown...", and
 * appends retry, offset and length as decimal numbers.
 */
package printer;

import app.print.image.ImageUtil;

/**
 * プリンターのステータス情報.
 */
public class PrintStatus {

    /**
     * ステータス情報の読み込みに成功時 true.
     */
    public final boolean valid;
    /**
     * ステータス.
     */
    public final long deviceStatus;
    /**
     * エラー コード.
     */
    public final long errorCode;
    /**
     * Data Request.
     */
    public final long dataRequest;
    /**
     * デバイスが希望する再送回数.
     */
    public final long retryCount;
    /**
     * デバイスが希望する印刷イメージデータの開始位置.
     */
    public final long offset;
    /**
     * デバイスが希望する印刷イメージデータの読み込みサイズ.
     */
    public final long length;

    /**
     * ステータスをコンストラクトする.
     * 
     * @param pData ステータス取得生データ
     * @param pLen 受け取ったデータの実バイト数
     */
    public PrintStatus(final byte[] pData, final int pLen) {
        // 64バイト以上あり、先頭2バイトが0のときのみリトルエンディアンの各4バイト値を読み込む
        if ((pLen >= 64) && (ImageUtil.readLittleEndianInt(pData, 0x0000, 2) == 0)) {
            // The six fields sit 4 bytes apart from 0x08 to 0x1c, so bytes 0x08 through 0x1f are
            // read. The 64-byte check above covers all of them.
            deviceStatus = ImageUtil.readLittleEndianLong(pData, 0x0008, 4);
            errorCode = ImageUtil.readLittleEndianLong(pData, 0x000c, 4);
            dataRequest = ImageUtil.readLittleEndianLong(pData, 0x0010, 4);
            retryCount = ImageUtil.readLittleEndianLong(pData, 0x0014, 4);
            offset = ImageUtil.readLittleEndianLong(pData, 0x0018, 4);
            length = ImageUtil.readLittleEndianLong(pData, 0x001c, 4);
            // valid is true only on this path, which lets callers tell a parsed all-zero status
            // from a rejected reply.
            valid = true;
        } else {
            // Final fields must be assigned on every path, so a rejected reply gets zeros. Because
            // a zero errorCode prints as ERROR_NONE, check valid before trusting the text.
            deviceStatus = 0;
            errorCode = 0;
            dataRequest = 0;
            retryCount = 0;
            offset = 0;
            length = 0;
            valid = false;
        }
    }

    @Override
    public String toString() {
        // Builds a three-line summary (error, request, device status) followed by a numeric line,
        // using plain string concatenation.
        String ostr = "";
        ostr += "error : ";
        // The cast keeps the low 32 bits, which are exactly the 4 bytes read. For example,
        // 0x00010101 matches its case directly.
        switch ((int) errorCode) {
            case 0:
                ostr += "ERROR_NONE";
                break;
            // ERROR_TRAY
            case 0x00010101:
                ostr += "ERROR_PAPEREND";
                break;
            case 0x00010102:
                ostr += "ERROR_NOTRAY";
                break;
            case 0x00010103:
                ostr += "ERROR_DIFFERENTTRAY";
                break;
            case 0x00010105:
                ostr += "ERROR_UNKNOWNTRAY";
                break;
            case 0x00010107:
                ostr += "ERROR_PAPERABNORMAL";
                break;
            // ERROR_INK
            case 0x00010201:
                ostr += "ERROR_INKEND";
                break;
            case 0x00010202:
                ostr += "ERROR_NOINKCASSETE";
                break;
            case 0x00010203:
                ostr += "ERROR_DIFFERENTINKCASSETTE";
                break;
            case 0x00010205:
                ostr += "ERROR_UNKNOWNINKCASETTE";
                break;
            // ERROR_TRAY_AND_INK
            case 0x00010302:
                ostr += "ERROR_NOTRAYANDINKCASSETTE";
                break;
            case 0x00010303:
                ostr += "ERROR_DIFFERENTTRAYANDINKCASSETTE";
                break;
            case 0x00010307:
                ostr += "ERROR_INCORRECTPAIR";
                break;
            // The codes from here on differ in their second and third bytes rather than sharing
            // the 0x0001 prefix used above.
            case 0x00FF0104:
                ostr += "ERROR_PAPERJAM";
                break;
            case 0x00FF0206:
                ostr += "ERROR_INKABNORMAL";
                break;
            case 0x0001FF03:
                ostr += "ERROR_LOWBATTERY";
                break;
            case 0x00FFFF04:
                ostr += "ERROR_CMD";
                break;
            case 0x0003FF05:
                ostr += "ERROR_DECODE";
                break;
            // Any code not listed, including one whose top bit makes the int cast negative, is
            // shown as "Unknown...".
            default:
                ostr += "Unknown...";
                break;
        }
        ostr += "\n";
        ostr += "Data Request : ";
        // The known request values step by 0x10000, from 0 up to 0x40000.
        switch ((int) dataRequest) {
            case 0x00: // REQUEST_NON :
                ostr += "REQUEST_NON";
                break;
            case 0x10000:// REQUEST_STARTPRINT :
                ostr += "REQUEST_STARTPRINT";
                break;
            case 0x20000:// REQUEST_REQUEST_JPEG :
                ostr += "REQUEST_REQUEST_JPEG";
                break;
            case 0x30000:// REQUEST_ENDPRINT :
                ostr += "REQUEST_ENDPRINT";
                break;
            case 0x40000:// REQUEST_CANCEL :
                ostr += "REQUEST_CANCEL";
                break;
            default:
                ostr += "Unknown...";
                break;
        }
        ostr += "\n";
        ostr += "Device Status : ";
        // Apart from idle (0x00) and init (0xff), the known states lie in 0xff00 to 0xff0a, with
        // 0xffff as the critical error.
        switch ((int) deviceStatus) {
            case 0x00: // STAT_IDLE =
                ostr += "STAT_IDLE";
                break;
            case 0xff: // STAT_INIT =
                ostr += "STAT_INIT";
                break;
            case 0xff00: // STAT_CANCEL_WAIT =
                ostr += "STAT_CANCEL_WAIT";
                break;
            case 0xff01: // STAT_INITIALIZE =
                ostr += "STAT_INITIALIZE";
                break;
            case 0xff02: // STAT_YELLOW_HEAT =
                ostr += "STAT_YELLOW_HEAT";
                break;
            case 0xff03: // STAT_YELLOW_PRINTING =
                ostr += "STAT_YELLOW_PRINTING";
                break;
            case 0xff04: // STAT_MAGENTA_HEAT =
                ostr += "STAT_MAGENTA_HEAT";
                break;
            case 0xff05: // STAT_MAGENTA_PRINTING =
                ostr += "STAT_MAGENTA_PRINTING";
                break;
            case 0xff06: // STAT_CYAN_HEAT =
                ostr += "STAT_CYAN_HEAT";
                break;
            case 0xff07: // STAT_CYAN_PRINTING =
                ostr += "STAT_CYAN_PRINTING";
                break;
            case 0xff08: // STAT_OVERCOAT_HEAT =
                ostr += "STAT_OVERCOAT_HEAT";
                break;
            case 0xff09: // STAT_OVERCOAT_PRINTING =
                ostr += "STAT_OVERCOAT_PRINTING";
                break;
            case 0xff0a: // STAT_PRINTFINALIZE =
                ostr += "STAT_PRINTFINALIZE";
                break;
            case 0xffff: // STAT_CRITICAL_ERROR =
                ostr += "STAT_CRITICAL_ERROR";
                break;
            // Unlisted status values, including those outside the 0xff00 range, fall through to
            // here.
            default:
                ostr += "Unknown...";
                break;
        }
        ostr += "\n";
        ostr += "retry : ";
        // Appending a long produces its decimal form. For example, an offset of 0x1000 prints as
        // 4096.
        ostr += retryCount;
        ostr += ", offset : ";
        ostr += offset;
        ostr += " ,len : ";
        ostr += length;

        return ostr;
    }
}
