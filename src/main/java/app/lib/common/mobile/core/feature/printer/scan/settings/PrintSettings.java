/*
 * Converts the numeric codes of an app.printer.core.PrintSettings into name strings for nested
 * enums, and answers size and offset queries from a fixed table. The constructor maps jobType,
 * colorMode, bookMode, adfMode and duplexMode onto the name fields. The getters turn each name
 * back into an enum constant by comparing it with every constant's name(). getPixelSize,
 * getSizeForSource and getCenterOffset pick either the paper size or the ADF media size by feed
 * type, take the resolution from getResolution, and read the value from lookupSize.
 */
package app.lib.common.mobile.core.feature.printer.scan.settings;

import app.print.status.Coordinate;
import app.print.status.FeedType;
import app.print.status.ScanException;

public class PrintSettings {
    /**
     * Each name field must equal exactly the name() of a constant: contentTypeName of ContentType,
     * paperSizeName and mediaName of PaperSize, duplexName of DuplexMode, colorModeName of
     * ColorMode. Renaming a constant makes its getter return null for names stored under the old
     * spelling.
     */
    public String contentTypeName;
    public String paperSizeName;
    public String mediaName;
    public String duplexName;
    public String colorModeName;

    public int copies = 0;

    /**
     * Unknown jobType falls back to TEXT. Unknown colorMode, bookMode, adfMode or duplexMode
     * codes leave that name field null. copies is stored without any range check.
     */
    public PrintSettings (app.printer.core.PrintSettings src, int copies) {
        // Checked first because every switch below reads fields of src.
        if (src == null) {
            throw new IllegalArgumentException ("settings cannot be null");
        }
        // Kind
        switch (src.jobType) {
        // Every jobType code, known or not, sets contentTypeName, so after construction
        // getContentType and getResolution have a name to match.
        case 0:
                setContentType(ContentType.TEXT);
            break;
        case 1:
                setContentType(ContentType.PHOTO);
            break;
        default:
                setContentType(ContentType.TEXT);
            break;
        }

        // Color
        switch (src.colorMode) {
        // Assigned as literals rather than through a setter, so these strings must spell ColorMode
        // constants exactly for getColorMode to find them.
        case 0:
            colorModeName = "RGB";
            break;
        case 1:
            colorModeName = "GRAY";
            break;
        default:
            break;
        }

        // PaperSize
        switch (src.bookMode) {
        // Code n selects the PaperSize whose ordinal is n + 1; for example bookMode 11 gives
        // ordinal 12, A4. BOOKALL, LEGAL and NOT_SUPPORTED cannot come from bookMode.
        case 0:
            setPaperSize(PaperSize.CARD);
            break;
        case 1:
            setPaperSize(PaperSize.LAND_L);
            break;
        case 2:
            setPaperSize(PaperSize.PORT_L);
            break;
        case 3:
            setPaperSize(PaperSize.LAND_4x6);
            break;
        case 4:
            setPaperSize(PaperSize.PORT_4x6);
            break;
        case 5:
            setPaperSize(PaperSize.LAND_HAGAKI);
            break;
        case 6:
            setPaperSize(PaperSize.PORT_HAGAKI);
            break;
        case 7:
            setPaperSize(PaperSize.LAND_2L);
            break;
        case 8:
            setPaperSize(PaperSize.PORT_2L);
            break;
        case 9:
            setPaperSize(PaperSize.A5);
            break;
        case 10:
            setPaperSize(PaperSize.B5);
            break;
        case 11:
            setPaperSize(PaperSize.A4);
            break;
        case 12:
            setPaperSize(PaperSize.LETTER);
            break;
        default:
            break;
        }

        // ADF media size
        switch(src.adfMode) {
        case 0:
            mediaName = "A4";
            break;
        case 1:
            mediaName = "LETTER";
            break;
        // Only A4 and LETTER can come from adfMode. An unknown code leaves mediaName null, and
        // getMediaSize then throws NullPointerException.
        default:
            break;
        }

        // duplex
        switch (src.duplexMode) {
        // An unknown code leaves duplexName null, and getDuplexMode then throws
        // NullPointerException from equals.
        case 0:
            setDuplexMode(DuplexMode.DISABLE);
            break;
        case 1:
            setDuplexMode(DuplexMode.ENABLE_LONG);
            break;
        case 2:
            setDuplexMode(DuplexMode.ENABLE_SHORT);
            break;
        default:
            break;
        }

        this.copies = copies;
    }

    /**
     * Linear search over the constants by name. It returns null only for a non-null name that
     * matches nothing; a null contentTypeName throws NullPointerException.
     */
    public final ContentType getContentType() {
        for (ContentType t : ContentType.values()) {
            if (contentTypeName.equals(t.name())) {
                return t;
            }
        }
        return null;
    }

    public final void setContentType(ContentType value) {
        contentTypeName = value.name();
    }

    /**
     * Same name search as getContentType; a paperSizeName left null by an unknown bookMode throws
     * NullPointerException here.
     */
    public final PaperSize getPaperSize() {
        for (PaperSize s : PaperSize.values()) {
            if (paperSizeName.equals(s.name())) {
                return s;
            }
        }
        return null;
    }

    public final void setPaperSize(PaperSize value) {
        paperSizeName = value.name();
    }

    public final PaperSize getMediaSize() {
        for (PaperSize s : PaperSize.values()) {
            if (mediaName.equals(s.name())) {
                return s;
            }
        }
        return null;
    }

    public final DuplexMode getDuplexMode() {
        for (DuplexMode m : DuplexMode.values()) {
            if (duplexName.equals(m.name())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Encodes DISABLE as 0, ENABLE_SHORT as 1 and ENABLE_LONG as 2. A null argument also gives 0,
     * so 0 does not tell DISABLE from a missing mode.
     */
    public int duplexToValue(DuplexMode duplex) {
        if (duplex == DuplexMode.DISABLE) {
            return 0;
        }
        if (duplex == DuplexMode.ENABLE_SHORT) {
            return 1;
        }
        if (duplex == DuplexMode.ENABLE_LONG) {
            return 2;
        }
        return 0;
    }

    public final void setDuplexMode(DuplexMode value) {
        duplexName = value.name();
    }

    /**
     * Same name search as getContentType; a colorModeName left null by an unknown colorMode code
     * throws NullPointerException.
     */
    public final ColorMode getColorMode () {
        for (ColorMode c : ColorMode.values()) {
            if (colorModeName.equals(c.name())) {
                return c;
            }
        }
        return null;
    }

    /**
     * ADF and BOTH_ADF read the ADF media size, and every other source, null included, reads the
     * paper size. A null size then makes lookupSize throw ScanException.
     */
    public int getPixelSize(FeedType source, Coordinate coordinate) throws ScanException {
        PaperSize size;
        if (source == FeedType.ADF || source == FeedType.BOTH_ADF) {
            size = getMediaSize();
        } else {
            size = getPaperSize();
        }

        return lookupSize(size, getResolution(), coordinate);
    }

    /**
     * Gives 0 for BOOK and for the Y axis. For X it gives half the gap between the BOOKALL value
     * and the media size value. Example at DPI300: A4 gives (2552 - 2480) / 2 = 36, and LETTER
     * gives (2552 - 2550) / 2 = 1, because integer division drops the half.
     */
    public long getCenterOffset(FeedType source, Coordinate coordinate) throws ScanException {
        if (FeedType.BOOK == source) {
            return 0;
        }
        if (coordinate == Coordinate.Y) {
            return 0;
        }
        return (lookupSize(PaperSize.BOOKALL, getResolution(), coordinate) -
            lookupSize(getMediaSize(), getResolution(), coordinate)) / 2;
    }

    /**
     * PHOTO returns the initial DPI300 early, TEXT reassigns the same value, and null or any other
     * type keeps it. Every content type therefore resolves to DPI300.
     */
    public final Resolution getResolution() {
        Resolution result = Resolution.DPI300;
        ContentType type = getContentType();
        if (type == ContentType.PHOTO) {
            return result;
        }
        if (type == ContentType.TEXT) {
            result = Resolution.DPI300;
        }
        return result;
    }

    /**
     * DPI9600 and a null resolution keep the initial 300.
     */
    public int getDpi () {
        int result = 300;
        Resolution resolution = getResolution();
        if (resolution == Resolution.DPI150) {
            result = 150;
        }
        else if (resolution == Resolution.DPI300) {
            result = 300;
        }
        else if (resolution == Resolution.DPI600) {
            result = 600;
        }
        else if (resolution == Resolution.DPI75) {
            result = 75;
        }
        return result;
    }

    /**
     * The source test is the reverse of getPixelSize: only BOOK uses the paper size. Every other
     * source, null included, uses the ADF media size. The int from lookupSize is widened to long.
     */
    public long getSizeForSource(FeedType source, Coordinate coordinate) throws ScanException
    {
        PaperSize size;
        if (FeedType.BOOK == source) {
            size = getPaperSize();
        } else {
            size = getMediaSize();
        }
        return lookupSize(size, getResolution(), coordinate);
    }

    /**
     * Resolves three indices through explicit switches and returns
     * table[sizeIndex][resolutionIndex][coord]. Because the indices are explicit, reordering enum
     * constants does not change the results, but a new size or resolution needs both a case and a
     * table entry.
     */
    public final int lookupSize(PaperSize size, Resolution dpi, Coordinate coordinate)
    throws ScanException
    {
        // Rows follow PaperSize order from BOOKALL to LEGAL. Columns follow the Resolution
        // declaration order, and each cell holds {X, Y}. The array is rebuilt on every call. LEGAL
        // at DPI9600 holds -1, which is returned as is and not turned into an exception.
        int [][][] table = {
            //   150           300           75            600           9600
                {{1276, 1754}, {2552, 3508}, {638, 877},  {5104, 7016}, {81664, 112256}}, // BOOKALL
                {{537, 324},   {1074, 649},  {268, 162},  {2149, 1299}, {34394, 20787}},  // CARD
                {{750, 525},   {1500, 1051}, {375, 262},  {3000, 2102}, {48000, 33638}},  // LAND_L
                {{525, 750},   {1051, 1500}, {262, 375},  {2102, 3000}, {33638, 48000}},  // PORT_L
                {{900, 600},   {1800, 1200}, {450, 300},  {3600, 2400}, {57600, 38400}},  // LAND_4x6
                {{600, 900},   {1200, 1800}, {300, 450},  {2400, 3600}, {38400, 57600}},  // PORT_4x6
                {{874, 590},   {1748, 1181}, {437, 295},  {3496, 2362}, {55937, 37795}},  // LAND_HAGAKI
                {{590, 874},   {1181, 1748}, {295, 437},  {2362, 3496}, {37795, 55937}},  // PORT_HAGAKI
                {{1051, 750},  {2102, 1500}, {525, 375},  {4204, 3000}, {67276, 48000}},  // LAND_2L
                {{750, 1051},  {1500, 2102}, {375, 525},  {3000, 4204}, {48000, 67276}},  // PORT_2L
                {{874, 1240},  {1748, 2480}, {437, 620},  {3496, 4960}, {55937, 79370}},  // A5
                {{1074, 1517}, {2149, 3035}, {537, 758},  {4299, 6070}, {68787, 97134}},  // B5
                {{1240, 1753}, {2480, 3507}, {620, 876},  {4960, 7015}, {79370, 112252}}, // A4
                {{1275, 1650}, {2550, 3300}, {637, 825},  {5100, 6600}, {81600, 105600}}, // LETTER
                {{1275, 2100}, {2550, 4200}, {637, 1050}, {5100, 8400}, {-1, -1}},        // LEGAL
            };
        // A switch on a null enum would throw NullPointerException, so null arguments are turned
        // into ScanException here first.
        if (size == null || dpi == null || coordinate == null) {
            throw new ScanException("unsupported");
        }
        int sizeIndex;
        int resolutionIndex;
        int coord;
        switch(size){
            case BOOKALL:
                sizeIndex = 0;
                break;
            case CARD:
                sizeIndex = 1;
                break;
            case LAND_L:
                sizeIndex = 2;
                break;
            case PORT_L:
                sizeIndex = 3;
                break;
            case LAND_4x6:
                sizeIndex = 4;
                break;
            case PORT_4x6:
                sizeIndex = 5;
                break;
            case LAND_HAGAKI:
                sizeIndex = 6;
                break;
            case PORT_HAGAKI:
                sizeIndex = 7;
                break;
            case LAND_2L:
                sizeIndex = 8;
                break;
            case PORT_2L:
                sizeIndex = 9;
                break;
            case A5:
                sizeIndex = 10;
                break;
            case B5:
                sizeIndex = 11;
                break;
            case A4:
                sizeIndex = 12;
                break;
            case LETTER:
                sizeIndex = 13;
                break;
            case LEGAL:
                sizeIndex = 14;
                break;
            default:
                // Reached for NOT_SUPPORTED, the one PaperSize without a table row.
                throw new ScanException("unsupported");
            }
        switch(dpi){
            case DPI75:
                resolutionIndex = 2;
                break;
            case DPI150:
                resolutionIndex = 0;
                break;
            case DPI300:
                resolutionIndex = 1;
                break;
            case DPI600:
                resolutionIndex = 3;
                break;
            case DPI9600:
                resolutionIndex = 4;
                break;
            default:
                throw new ScanException("unsupported");
        }
        switch(coordinate){
            case X:
                coord = 0;
                break;
            case Y:
                coord = 1;
                break;
            default:
                throw new ScanException("unsupported");
        }
        // Example: A4 at DPI300 on Y gives table[12][1][1] = 3507.
        return table[sizeIndex][resolutionIndex][coord];
    }

    /**
     * Paper contents descriptor enumerator.
     */
    public enum ContentType {
        PHOTO,
        TEXT
    }

    /**
     * Paper size enumerator.
     */
    public enum PaperSize {
        /**
         * The constructor's bookMode codes and lookupSize's row indices both follow this order.
         * NOT_SUPPORTED has no row, and lookupSize rejects it with ScanException.
         */
        BOOKALL,
        CARD,           // Business card
        LAND_L,         // L-landscape
        PORT_L,         // L-portrait
        LAND_4x6,       // 4x6-landscape
        PORT_4x6,       // 4x6-portrait
        LAND_HAGAKI,    // Postcard landscape
        PORT_HAGAKI,    // Postcard portrait
        LAND_2L,        // 2L-landscape
        PORT_2L,        // 2L-portrait
        A5,
        B5,
        A4,
        LETTER,
        LEGAL,
        NOT_SUPPORTED
    }

    /**
     * Coloring mode enumerator.
     */
    public enum ColorMode {
        RGB,
        GRAY
    }

    /**
     * Resolution enumerator.
     */
    public enum Resolution {
        /**
         * The declaration order matches lookupSize's column order, so each constant's ordinal
         * equals its resolutionIndex.
         */
        DPI150,
        DPI300,
        DPI75,
        DPI600,
        DPI9600
    }

    /**
     * Duplex mode enumerator.
     */
    public enum DuplexMode {
        DISABLE,
        ENABLE_SHORT,
        ENABLE_LONG
    }
}
