/*
 * Decodes a printer capability reply into final fields and renders them as text. The status and
 * equipment type come from single bytes at indexes 0 and 2. The size limits come from two-byte
 * little-endian values at 0x84 to 0x8b, and the data-type flags from four bytes at 0x90. The
 * constructor does no length check, so pData must hold at least 0x94 = 148 bytes.
 */
package printer;

import app.print.image.ImageUtil;

/**
 * プリンターの能力情報を表す.
 */
public class PrinterCapability {
    /**
     * 現在のプリンターのステータスが入る.
     * <p>
     * PSTAT_NONE : 0xff<br>
     * PSTAT_IDLE : 0x01<br>
     * PSTAT_BUSY : 0x02
     */
    public final int printerStatus;

    /**
     * 機器の種別を表す.
     * <p>
     * EQUIPPED_UNKNOWN : 0x00<br>
     * EQUIPPED_NONE : 0x01<br>
     * EQUIPPED_CARD_CP : 0x02<br>
     * EQUIPPED_L_CP : 0x03<br>
     * EQUIPPED_POST_CP : 0x04<br>
     * EQUIPPED_NOT_SUPPORT : 0xff
     */
    public final int equipped;

    /**
     * プリンターがサポートする最小画像幅.
     */
    public final int minWidth;
    /**
     * プリンターがサポートする最小画像高.
     */
    public final int minHeight;
    /**
     * プリンターがサポートする最大画像幅.
     */
    public final int maxWidth;
    /**
     * プリンターがサポートする最大画像高.
     */
    public final int maxHeight;

    /**
     * 印刷可能なイメージデータタイプのフラグ.
     */
    public final long availableDataTypes;

    /**
     * Capabilityをコンストラクトする.
     * 
     * @param pData プリンターから取得されたCapability生データ
     */
    public PrinterCapability(final byte[] pData) {
        // Masking with 0xff makes the signed byte unsigned. A raw byte of -1 becomes 255 and
        // matches the 0xff case in toString.
        printerStatus = pData[0] & 0xff;
        equipped = pData[2] & 0xff;
        // Widths and heights are read as consecutive two-byte pairs: min width, min height, max
        // width, max height.
        minWidth = ImageUtil.readLittleEndianInt(pData, 0x84, 2);
        minHeight = ImageUtil.readLittleEndianInt(pData, 0x86, 2);
        maxWidth = ImageUtil.readLittleEndianInt(pData, 0x88, 2);
        maxHeight = ImageUtil.readLittleEndianInt(pData, 0x8a, 2);
        // Bytes 0x8c to 0x8f are skipped; the flag word starts at 0x90 and spans 4 bytes.
        availableDataTypes = ImageUtil.readLittleEndianLong(pData, 0x90, 4);
    }

    @Override
    public String toString() {
        String ostr = "";
        // Any value other than 0x01, 0x02 or 0xff falls to the default, so an unexpected status
        // still produces a line.
        switch (printerStatus) {
            case 0x01: // stat is ok
                ostr += "Printer Status : PSTAT_IDLE";
                break;
            case 0x02: // printer is busy
                ostr += "Printer Status : PSTAT_BUSY";
                break;
            case 0xff: // stat is ng
                ostr += "Printer Status : PSTAT_NONE";
                break;
            default:
                ostr += "Printer Status : Unknown...";
                break;
        }
        ostr += "\n";
        ostr += "Equipped : ";
        // equipped is already masked to 0 to 255, so the 0xff case is reachable.
        switch (equipped) {
            case 0x00:
                ostr += "EQUIPPED_UNKNOWN";
                break;
            case 0x01:
                ostr += "EQUIPPED_NONE";
                break;
            case 0x02:
                ostr += "EQUIPPED_CARD_CP";
                break;
            case 0x03:
                ostr += "EQUIPPED_L_CP";
                break;
            case 0x04:
                ostr += "EQUIPPED_POST_CP";
                break;
            case 0xff:
                ostr += "EQUIPPED_NOT_SUPPORT";
                break;
            default:
                ostr += "Unknown...";
                break;
        }
        ostr += "\n";
        ostr += "Min (w,h) : ";
        ostr += minWidth;
        ostr += ",";
        ostr += minHeight;
        ostr += "\n";
        ostr += "Max (w,h) : ";
        ostr += maxWidth;
        ostr += ",";
        ostr += maxHeight;
        ostr += "\n";
        ostr += "AvailablePrintDataType : ";
        // The flag word prints as one decimal number, not as separate flags. For example, flags
        // 0x3 print as 3.
        ostr += availableDataTypes;
        ostr += "\n";

        return ostr;
    }
}
