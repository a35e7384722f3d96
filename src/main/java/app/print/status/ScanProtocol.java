/*
 * Builds the byte commands of a scanner protocol and decodes the replies, keeping the device's
 * reported state in instance fields between calls. getCommandBytes returns one of the static
 * command arrays, patching the S2H, RID and STOP arrays from fields first, or returns paramBuffer
 * for SETPARAMS. buildScanParams fills that 72-byte buffer from the PrintSettings in device and
 * from scanFlags, so a parsed GETSTATUS reply should come before it, and it must run before
 * SETPARAMS is sent. parseResponse checks each reply and stores its fields, which getDeviceStatus,
 * getScanState and getErrorCategory then map to enums or a category string.
 */
package app.print.status;

import app.print.image.ImageUtil;
import app.lib.common.mobile.core.feature.printer.scan.settings.PrintSettings;

public class ScanProtocol extends StatusParser {

    public static enum TransferMode {
        UNKNOWN,
        PULL,
        PUSH
    };

    public static enum StopMode {
        NOSETTING,
        USERCANCEL
    };

    public static enum ScanState {
            MAKE_SHADING_DATA_JUDGEMENT,
            MAKE_SHADING_DATA,
            SCANNING,
             CARRIGE_RETURNNING,
            OTHER_STATE
    };

    public static enum ScanCommand {
        GETSTATUS,
        S2H,
        SETPARAMS,
        STARTSCAN,
        GETCALIBRATION,
        GETSCANLINE,
        RID,
        STOP,
        GETERROR
    }

    /**
     * Maps scanPhase, taken from byte 8 of the last GETCALIBRATION reply, to a state; any code
     * other than 1, 2 or 3, including the initial 0, gives OTHER_STATE.
     */
    public ScanState getScanState() {
        switch ( scanPhase ) {
            case 0x02:
                return ScanState.MAKE_SHADING_DATA;

            case 0x01:
                return ScanState.MAKE_SHADING_DATA_JUDGEMENT;

            case 0x03:
                return ScanState.SCANNING;
        }
        return ScanState.OTHER_STATE;
    }

    /**
     * deviceState is a signed byte from byte 18 of the status reply, so case -1 matches a raw 0xFF
     * and -18 matches 0xEE; any code not listed maps to ERROR.
     */
    public PrinterState getDeviceStatus() {
        switch ( deviceState ) {
            case -1:
                return PrinterState.POWER_ON_INIT;
            case 0:
                return PrinterState.IDLE;
            case 0x21:
                return PrinterState.PC_SCANNING;
            case 0x22:
            case 0x23:
                return PrinterState.RETRY;
            case -18:
                return PrinterState.DEVICE_BUSY;
        }
        return PrinterState.ERROR;
    }

    /**
     * Reads errorClass and errorCode as set by the last GETERROR parse: class 0x0b with code 0
     * gives "printercancel", class 3 with one of five codes gives "adf", e.g. class 3 with bytes
     * 0x3A, 0x80 gives code 0x3A80 and "adf".
     */
    public String getErrorCategory() {
        if ( errorClass == 0x0b && errorCode == 0 ) return "printercancel";
        if ( errorClass == 3 ) {
            switch ( errorCode ) {
                case 0x3a00:
                case 0x3b05:
                case 0x3a80:
                case 0x3a81:
                case 0x3a82:
                    return "adf";
            }
        }
        return "fatal"; // fallback to fatal error
    }

    /**
     * Each command here is a 16-byte static array shared by every instance; getCommandBytes writes
     * into s2hCommand, ridCommand and stopCommand in place, so a later call or another instance
     * can change bytes already handed out.
     */
    public static final byte[] statusCommand ={-13, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16};
    public static final byte[] s2hCommand ={-37, 32, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] setParamsTemplate =
        {-40, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 56, 1, 1, 1, 0, 0, 0, 0, 0, -128, 75, -128, 75, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 2, 107, 0, 0, 3, 108, 8, 24, 0, 1, -1, -125, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, -29};
    public static final byte[] startScanCommand ={-39, 32, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] calibrationCommand ={-38, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8};
    public static final byte[] scanLineCommand ={-36, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8};
    public static final byte[] stopCommand ={-17,32,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public static final byte[] ridCommand ={-44, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0};
    public static final byte[] errorCommand = { -1, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16 };

    public PrintSettings device;
    public TransferMode transferMode = TransferMode.PULL;
    /**
     * Filled by buildScanParams and returned as is for SETPARAMS; until the first build it holds
     * only zeros.
     */
    public byte[] paramBuffer = new byte[72];
    public byte paperStatus;
    public byte scanFlags;
    public byte deviceState;
    public byte scanPhase = 0;
    public StopMode stopMode = StopMode.NOSETTING;
    /**
     * Sent big-endian in ridCommand bytes 12..15, so 0x100008 becomes 0x00, 0x10, 0x00, 0x08.
     */
    public long ridValue = 0x100008;
    public byte ridFlag = 0x00;
    public long ridReply = 0;

    public int errorClass = 0;      // low nibble of byte 10 of the error reply
    public int errorCode = 0;       // error reply [20] * 256 + [21]

    /**
     * Returns the feed type it chose, so the caller can pass it on. With doublePull set, the feed
     * type stays BOOK whatever the settings say.
     */
    public FeedType buildScanParams(boolean doublePull) throws ScanException {
        // Resets the buffer from the template on every call, so bytes that are not written below,
        // such as 54..57 and 66..70, keep their template values.
        System.arraycopy(setParamsTemplate, 0, paramBuffer, 0, setParamsTemplate.length);
        FeedType feedType = FeedType.BOOK;
        if ( !doublePull ) {
            PrintSettings p = device;
            byte scanFlags = this.scanFlags;
            // ADF is chosen only when copies is not 1 and bit 0 of scanFlags, from byte 9 of the
            // last status reply, is clear; BOTH_ADF also needs a long- or short-edge duplex mode
            // and copies equal to 3.
            if ( p.copies != 1 && (scanFlags & 1) != 1 ) {
                feedType = FeedType.ADF;
                if ( p.getDuplexMode() != null ) {
                    switch ( p.getDuplexMode() ) {
                        case ENABLE_LONG:
                        case ENABLE_SHORT:
                            if ( p.copies == 3 ) {
                                feedType = FeedType.BOTH_ADF;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if ( device == null ) {
            throw null;
        }
        // Byte 16 is 2 for either ADF type and 1 for BOOK; byte 18 is 3 only for BOTH_ADF.
        paramBuffer[16] = feedType == FeedType.ADF || feedType == FeedType.BOTH_ADF ?
                    (byte) 2 : (byte) 1;
        paramBuffer[17] = (byte) 0;
        if ( device == null ) throw null;
        paramBuffer[18] = feedType == FeedType.BOTH_ADF ? (byte) 3 : (byte) 1;
        paramBuffer[19] = (byte) 1;
        paramBuffer[20] = (byte) 0;
        paramBuffer[21] = (byte) 1;
        paramBuffer[22] = (byte) 0;
        paramBuffer[23] = (byte) 0;

        // Stays 150 when the resolution is null or is not DPI75, DPI300 or DPI600.
        int resid_float = 150;
        if ( device.getResolution() != null ) {
            switch ( device.getResolution()) {
                case DPI75: resid_float = 75; break;
                case DPI300: resid_float = 300; break;
                case DPI600: resid_float = 600; break;
            }
        }
        // resolution in dpi with the high bit set, e.g. 150 -> 32918
        int resid_u16 = resid_float | 0x8000;
        // The value is written big-endian, twice: for 300 dpi, 300 | 0x8000 = 33068 = 0x812C, so
        // bytes 24 and 26 get 0x81 and bytes 25 and 27 get 0x2C.
        paramBuffer[24] = (byte) ((resid_u16 & 0xff00) >>> 8);
        paramBuffer[25] = (byte) (resid_u16 & 0xff);
        paramBuffer[26] = (byte) ((resid_u16 & 0xff00) >>> 8);
        paramBuffer[27] = (byte) (resid_u16 & 0xff);

        // paramBuffer[28]..[35]: center x, center y
        // [36-39] x size, [40-43] y size
        long center_x = (long) device.getCenterOffset(feedType, Coordinate.X);
        paramBuffer[28] = (byte) ((center_x & 0xff000000) >>> 24);
        paramBuffer[29] = (byte) ((center_x & 0x00ff0000) >>> 16);
        paramBuffer[30] = (byte) ((center_x & 0x0000ff00) >>> 8);
        paramBuffer[31] = (byte) (center_x & 0x000000ff);
        long center_y = (long) device.getCenterOffset(feedType, Coordinate.Y);
        paramBuffer[32] = (byte) ((center_y & 0xff000000) >>> 24);
        paramBuffer[33] = (byte) ((center_y & 0x00ff0000) >>> 16);
        paramBuffer[34] = (byte) ((center_y & 0x0000ff00) >>> 8);
        paramBuffer[35] = (byte) (center_y & 0x000000ff);
        long x_size = (long) device.getSizeForSource(feedType, Coordinate.X);
        paramBuffer[36] = (byte) ((x_size & 0xff000000) >>> 24);
        paramBuffer[37] = (byte) ((x_size & 0x00ff0000) >>> 16);
        paramBuffer[38] = (byte) ((x_size & 0x0000ff00) >>> 8);
        paramBuffer[39] = (byte) (x_size & 0x000000ff);
        long y_size = (long) device.getSizeForSource(feedType, Coordinate.Y);
        paramBuffer[40] = (byte) ((y_size & 0xff000000) >>> 24);
        paramBuffer[41] = (byte) ((y_size & 0x00ff0000) >>> 16);
        paramBuffer[42] = (byte) ((y_size & 0x0000ff00) >>> 8);
        paramBuffer[43] = (byte) (y_size & 0x000000ff);

        // A null color mode gets the non-gray values, 8 and 24.
        paramBuffer[44] = (byte) (device.getColorMode() != null && device.getColorMode() == PrintSettings.ColorMode.GRAY ? 4 : 8);      // bpp
        paramBuffer[45] = (byte) (device.getColorMode() != null && device.getColorMode() == PrintSettings.ColorMode.GRAY ? 8 : 24);     // bpp2
        paramBuffer[46] = (byte) 0;
        paramBuffer[47] = (byte) 1;
        paramBuffer[48] = (byte) -1;
        if ( device == null ) {
            throw null;
        }
        paramBuffer[49] = (byte) 0x84;
        paramBuffer[50] = (byte) 0;
        paramBuffer[51] = (byte) 2;
        paramBuffer[52] = (byte) 1;
        paramBuffer[53] = (byte) 0;
        paramBuffer[58] = (byte) 0;
        paramBuffer[59] = (byte) 0;
        // Byte 60 is 0 for PHOTO or TEXT and 1 for any other content type, null included; byte 64
        // is 2 only for PHOTO.
        paramBuffer[60] = (byte) (device.getContentType() == PrintSettings.ContentType.PHOTO || device.getContentType() == PrintSettings.ContentType.TEXT ? 0 : 1);
        paramBuffer[61] = (byte) 1;
        paramBuffer[62] = (byte) 0;
        paramBuffer[63] = (byte) 0;
        paramBuffer[64] = (byte) (device.getContentType() == PrintSettings.ContentType.PHOTO ? 2 : 1);
        paramBuffer[65] = (byte) 0;
        // The sum wraps in a byte: if bytes 16..70 add up to 300, the byte holds 300 - 256 = 44,
        // so byte 71 gets 45. It must be computed last, after every byte it covers has been
        // written.
        if ( paramBuffer.length >= 71 ) {
            // checksum over bytes 16..70, plus one
            byte b = 0;
            for ( int i = 0x10; i < 71; i++ ) {
                b += paramBuffer[i];
            }
            paramBuffer[71] = (byte) (b + 1);
        }
        else {
            // sneakyThrow lets the checked ScanException with message "fatal" leave this method;
            // the throw keyword tells the compiler this branch ends here.
            throw sneakyThrow(new ScanException("fatal"));
        }
        return feedType;
    }

    /**
     * Returns the arrays themselves, not copies. A null argument matches no branch and returns
     * null.
     */
    public byte[] getCommandBytes(ScanCommand which) {
        if ( which == ScanCommand.GETSTATUS ) return statusCommand;
        if ( which == ScanCommand.S2H ) {
            // Byte 3 carries the transfer mode: 0 for UNKNOWN, 1 for PULL, 2 for PUSH.
            if ( transferMode ==  TransferMode.UNKNOWN ) s2hCommand[3] = (byte) 0;
            else if ( transferMode == TransferMode.PULL ) s2hCommand[3] = (byte) 1;
            else if ( transferMode == TransferMode.PUSH ) s2hCommand[3] = (byte) 2;
            return s2hCommand;
        }
        if ( which == ScanCommand.SETPARAMS ) return paramBuffer;
        if ( which == ScanCommand.STARTSCAN ) return startScanCommand;
        if ( which == ScanCommand.GETCALIBRATION ) return calibrationCommand;
        if ( which == ScanCommand.GETSCANLINE ) return scanLineCommand;
        if ( which == ScanCommand.RID ) {
            ridCommand[12] = (byte) ((ridValue & 0xff000000) >>> 24);
            ridCommand[13] = (byte) ((ridValue & 0x00ff0000) >>> 16);
            ridCommand[14] = (byte) ((ridValue & 0x0000ff00) >>> 8);
            ridCommand[15] = (byte) (ridValue & 0x000000ff);
            return ridCommand;
        }
        if ( which == ScanCommand.STOP ) {
            // Byte 6 is 0 for NOSETTING and 1 for USERCANCEL.
            if ( stopMode == StopMode.NOSETTING ) stopCommand[6] = (byte) 0;
            else if ( stopMode == StopMode.USERCANCEL ) stopCommand[6] = (byte) 1;
            return stopCommand;
        }
        if ( which == ScanCommand.GETERROR ) return errorCommand;
        return null;
    }

    /**
     * Replies shorter than 8 bytes give ERROR for every command; the bytes are then judged by the
     * inherited parseStatus. Fields are stored only when that result is OK and the reply is long
     * enough for the bytes read.
     */
    public ResponseCode parseResponse(ScanCommand which, byte[] bytes, int len) {
        if ( which == ScanCommand.GETSTATUS ) {
            ResponseCode rc = validateResponse(bytes, len);
            if ( ResponseCode.OK == rc ) {
                // Bytes 8, 9 and 18 are read, but 24 bytes are required.
                if ( len < 24 ) return ResponseCode.ERROR;
                paperStatus = bytes[8];
                scanFlags = bytes[9];
                this.deviceState = bytes[18];
            }
            return rc;
        }
        if ( which == ScanCommand.GETCALIBRATION ) {
            ResponseCode rc = validateResponse(bytes, len);
            if ( ResponseCode.OK == rc ) {
                if ( len < 0x10 ) return ResponseCode.ERROR;
                this.scanPhase = bytes[8];
            }
            return rc;
        }
        if ( which == ScanCommand.GETSCANLINE ) {
            // Does the same 8-byte check as validateResponse, then parseStatus, and stores nothing
            // from the reply.
            if ( len < 8 ) return ResponseCode.ERROR;
            ResponseCode rc = parseStatus(bytes);
            if ( ResponseCode.OK == rc ) {
                if ( len < 0x10 ) return ResponseCode.ERROR;
            }
            return rc;
        }
        if ( which == ScanCommand.RID ) {
            // Cleared first, so any failed or short reply leaves both RID fields at zero.
            this.ridFlag = (byte) 0;
            this.ridReply = (long) 0;
            ResponseCode rc = validateResponse(bytes, len);
            if ( ResponseCode.OK == rc ) {
                if ( len < 0x10 ) return ResponseCode.ERROR;
                this.ridFlag = (byte) bytes[8];
                // Bytes 12..15 are read big-endian and unsigned, so 0x00, 0x10, 0x00, 0x08 gives
                // 1048584.
                ridReply =
                    (bytes[0xc] & 0xff) * 0x1000000L +
                    (bytes[0xd] & 0xff) * 0x10000L +
                    (bytes[0xe] & 0xff) * 0x100L +
                    (bytes[0xf] & 0xff);
            }
            return rc;
        }
        if ( which == ScanCommand.S2H ||  which == ScanCommand.SETPARAMS || which == ScanCommand.STARTSCAN || which == ScanCommand.STOP ) {
            return validateResponse(bytes, len);
        }
        if ( which == ScanCommand.GETERROR ) {
            // Both fields are cleared first, so getErrorCategory returns "fatal" after any failed
            // parse.
            errorClass = errorCode = 0;
            if ( len < 8 ) return ResponseCode.ERROR;
            byte[] pattern = new byte[] {6, 6, 0, 0, 0, 0, 0, 0};
            // The reply is searched for the 8-byte pattern from offset 8; the array it returns is
            // what the checks and reads below index.
            byte[] array = ImageUtil.findBytePattern(pattern, bytes, 8);
            if ( array == null || len < 8 + pattern.length ) return ResponseCode.ERROR;
            // the pattern must be followed by 0x70 at index 8 and 6 at index 15
            if ( 0x70 != ((int) array[8] & 0xff) || 6 != ((int) array[8 + pattern.length - 1] & 0xff) ) return ResponseCode.ERROR;
            // Only the low nibble of byte 10 is kept, so a byte of 0x13 gives class 3.
            errorClass = ((int) array[10] & 0xff) & 0x0f;
            errorCode = ((int) array[20] & 0xff) * 256 + ((int) array[21] & 0xff);
            return ResponseCode.OK;
        }
        return ResponseCode.ERROR; // invalid command reached
    }

    /**
     * Checks only the minimum length, then leaves the decision to parseStatus.
     */
    private ResponseCode validateResponse(byte[] bytes, int len) {
        if ( len < 8 ) return ResponseCode.ERROR;
        return parseStatus(bytes);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
} // eof: ScanProtocol
