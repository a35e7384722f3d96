/*
 * Classifies a raw printer response as OK, NG, BUSY or ERROR by checking it against three headers
 * in that order. For BUSY replies it also sets printerState from the byte at index 3. status is
 * reset on every call, but printerState changes only on BUSY replies, so otherwise it keeps its
 * last value.
 */
package app.print.status;

import app.print.image.ImageUtil;

public class StatusParser {
    public enum ResponseCode {
        OK,
        NG,
        BUSY,
        ERROR
    }

    public enum PrinterState {
        IDLE,
        PC_SCANNING,
        RETRY,
        DEVICE_BUSY,
        POWER_ON_INIT,
        ERROR
    }

    public ResponseCode status;
    public PrinterState printerState;

    // レスポンスのヘッダ OK=ACK NG=NAK BUSY=DC4
    public static final byte[] OK_HEADER = new byte[]{0x06, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] NG_HEADER = new byte[]{0x15, 0x15, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] BUSY_HEADER = new byte[]{0x14, 0x14, 0x00};

    public StatusParser() {
        status = ResponseCode.ERROR;
        printerState = PrinterState.ERROR;
    }

    public ResponseCode parseStatus(byte[] response) {
        status = ResponseCode.ERROR;
        // Anything shorter than 8 bytes is ERROR without further checks, which also keeps
        // response[3] in range.
        if (response.length < 8) {
            return status;
        }

        if (ImageUtil.containsBytes(OK_HEADER, response, OK_HEADER.length)) {
            status = ResponseCode.OK;
        } else if (ImageUtil.containsBytes(NG_HEADER, response, NG_HEADER.length)) {
            status = ResponseCode.NG;
        } else if (ImageUtil.containsBytes(BUSY_HEADER, response, BUSY_HEADER.length)) {
            status = ResponseCode.BUSY;
            // Both 0x22 and 0x23 give RETRY, and any byte not listed gives ERROR. The 0xEE and
            // 0xFF cases need byte casts because Java bytes are signed.
            switch (response[3]) {
                case 0:
                    printerState = PrinterState.IDLE;
                    break;
                case 0x22:
                    printerState = PrinterState.RETRY;
                    break;
                case 0x23:
                    printerState = PrinterState.RETRY;
                    break;
                case 0x21:
                    printerState = PrinterState.PC_SCANNING;
                    break;
                case (byte) 0xEE:
                    printerState = PrinterState.DEVICE_BUSY;
                    break;
                case (byte) 0xFF:
                    printerState = PrinterState.POWER_ON_INIT;
                    break;
                default:
                    printerState = PrinterState.ERROR;
                    break;

            }
        }
        return status;
    }

}
