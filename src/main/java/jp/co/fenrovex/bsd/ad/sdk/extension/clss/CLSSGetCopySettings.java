/*
 * Maps a printer model name to a bitmask that holds one family bit and usually one sub-type bit,
 * and uses that mask to choose the capability tables and the conflict table for copy settings.
 * getType scans the name lists in a fixed order and returns the first list's mask, or
 * TYPE_UNSUPPORTED. The constructor stores the mask in mType, puts one conflict array in mConflict
 * and writes an element list into each of the eleven slots of that family's static capaType array.
 * getDefaultSettings wraps that static array in a new CLSSCopySettings, and updateConflicts passes
 * a settings object, mConflict and its length to the native WrapperCLSSGetInfoCopySettings. The
 * capaType arrays are static and shared, so each holds what the latest constructor for that family
 * wrote; build an instance and call getDefaultSettings before another instance of the same family
 * is built.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

import androidx.annotation.VisibleForTesting;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopyElement;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopyInfoConflict;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

/**
 * CLSS Print use model name get Setting
 */
public class CLSSGetCopySettings {
    /**
     * Message of the CLSS_Exception that updateConflicts throws when the native call fails with
     * UnsatisfiedLinkError. It is a public constant, so callers can compare the exception text
     * against it.
     */
    public static final String ERROR_STRING
            = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    /**
     * getType matches names with String.equals, so an entry counts only if the name matches
     * exactly, including case, spaces and the " series" suffix. A name found here gives TYPE_A |
     * SUB_TYPE_1, which is 1 | 0x80 = 0x81 (129).
     */
    public static final String[] TYPE_A_1_MODELS = { "MG7700 series", "MG6900 series", "MG6800 series",
        "MG5700 series", "TS5000 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_2 = 0x101. getType checks the family A lists in numeric order, from
     * list 1 to list 12, so if a name were in two lists the earlier list would decide its mask.
     */
    public static final String[] TYPE_A_2_MODELS = { "TS9000 series", "TS8000 series", "TS6000 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_3 = 0x201. The constructor does not group sub-types the same way in
     * every slot. For sub-type 3, the size slot uses the table shared with sub-type 2, and the
     * media slot uses the table shared with sub-type 4.
     */
    public static final String[] TYPE_A_3_MODELS = { "XK70 series", "TS9100 series", "TS9180 series",
        "XK50 series", "TS8100 series", "TS8130 series", "TS8180 series", "TS6100 series", "TS6130 series",
        "TS6180 series", "TS5100 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_4 = 0x401. It shares its size tables with sub-type 5 and its media
     * table with sub-type 3.
     */
    public static final String[] TYPE_A_4_MODELS = { "TR8500 series", "TR8530 series", "TR8580 series",
        "TR7500 series", "TR7530 series" };
    /**
     * Single-entry list giving TYPE_A | SUB_TYPE_5 = 0x801. It is the only family A sub-type that
     * takes capaTypeA_media_sub_type_5.
     */
    public static final String[] TYPE_A_5_MODELS = { "G4010 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_6 = 0x1001. It is the only sub-type that takes the size tables
     * containing elements 14, 15 and 16, and the fourteen-entry magnification table.
     */
    public static final String[] TYPE_A_6_MODELS = { "TS9500 series", "TR9530 series", "TS9580 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_7 = 0x2001. It shares its size tables with sub-type 10, but not its
     * media table.
     */
    public static final String[] TYPE_A_7_MODELS = { "TS8200 series", "XK80 series", "TS8230 series", "TS8280 series",
        "TS6200 series", "TS6230 series", "TS6280 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_8 = 0x4001.
     */
    public static final String[] TYPE_A_8_MODELS = { "TR4500 series", "E4200 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_9 = 0x8001. It is the only sub-type from 1 to 10 whose quality slot
     * gets capaTypeA_quality_sub_type_9_11_12.
     */
    public static final String[] TYPE_A_9_MODELS = { "G6000 series", "G6080 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_10 = 0x10001. It is the only sub-type that takes
     * capaTypeA_media_sub_type_10.
     */
    public static final String[] TYPE_A_10_MODELS = { "TS5300 series", "TS5380 series", "TS6300 series",
        "TS6380 series", "TS7330 series", "TS6330 series", "TS8300 series", "TS8380 series", "TS8330 series",
        "XK60 series", "TS5400 series", "TS6400 series", "TS5350i series" };
    /**
     * Gives TYPE_A | SUB_TYPE_11 = 0x20001.
     */
    public static final String[] TYPE_A_11_MODELS = { "G7000 series", "G7080 series" };
    /**
     * Gives TYPE_A | SUB_TYPE_12 = 0x40001. It is the only sub-type that takes the shortest size
     * tables, the two-entry media table and capaTypeA_color_12.
     */
    public static final String[] TYPE_A_12_MODELS = { "GM4000 series", "GM4080 series" };
    /**
     * Gives TYPE_B = 2 with no sub-type bit. The family B branch of the constructor never tests a
     * sub-type bit.
     */
    public static final String[] TYPE_B_MODELS = { "MG3600 series" };
    /**
     * Gives TYPE_C | SUB_TYPE_1 = 0x84. Within family C, the sub-type bit changes only the copies
     * slot.
     */
    public static final String[] TYPE_C_1_MODELS = { "G3000 series" };
    /**
     * Gives TYPE_C | SUB_TYPE_2 = 0x104.
     */
    public static final String[] TYPE_C_2_MODELS = { "MG3000 series", "E470 series" };
    /**
     * Gives TYPE_C | SUB_TYPE_3 = 0x204.
     */
    public static final String[] TYPE_C_3_MODELS = { "G3010 series" };
    /**
     * Gives TYPE_D = 8 with no sub-type bit, so every family D model gets the same tables.
     */
    public static final String[] TYPE_D_MODELS = { "G4000 series" };
    /**
     * Gives TYPE_E | SUB_TYPE_1 = 0x90. Within family E, the sub-type bit changes only the size
     * slot.
     */
    public static final String[] TYPE_E_1_MODELS = { "TS3100 series", "E3100 series" };
    /**
     * Gives TYPE_E | SUB_TYPE_2 = 0x110.
     */
    public static final String[] TYPE_E_2_MODELS = { "TS3300 series", "E3300 series" };
    /**
     * Gives TYPE_F | SUB_TYPE_1 = 0xA0. For family F, the sub-type bit picks the conflict table,
     * the size and media tables and the quality list.
     */
    public static final String[] TYPE_F_1_MODELS = { "TS3400 series", "E3400 series", "TS3500 series"};
    /**
     * Gives TYPE_F | SUB_TYPE_2 = 0x120.
     */
    public static final String[] TYPE_F_2_MODELS = { "TR7000 series", "TS7400 series", "TS7450i series"};
    /**
     * Gives TYPE_F | SUB_TYPE_3 = 0x220. This sub-type reuses the family F sub-type 2 media table.
     */
    public static final String[] TYPE_F_3_MODELS = { "TS7430 series" };
    /**
     * Gives TYPE_F | SUB_TYPE_4 = 0x420.
     */
    public static final String[] TYPE_F_4_MODELS = { "G3060 series", "G3020 series" };
    /**
     * Gives TYPE_F | SUB_TYPE_5 = 0x820. This list is checked last, so a name found nowhere falls
     * through to TYPE_UNSUPPORTED.
     */
    public static final String[] TYPE_F_5_MODELS = { "G600 series" };

    /**
     * getType returns -1 when no list matches. That includes a null name, because each test calls
     * equals on the list entry, and equals returns false for a null argument. Since -1 has all 32
     * bits set, a family bit test on it would succeed.
     */
    public static final int TYPE_UNSUPPORTED = -1;
    /**
     * The family bits are 1, 2, 4, 8, 16 and 32, in bits 0 to 5. The sub-type bits start at 0x80,
     * so OR-ing one family bit with one sub-type bit never mixes the two, and bit 0x40 is never
     * used.
     */
    @VisibleForTesting public static final int TYPE_A = 1;
    @VisibleForTesting public static final int TYPE_B = 2;
    @VisibleForTesting public static final int TYPE_C = 4;
    @VisibleForTesting public static final int TYPE_D = 8;
    @VisibleForTesting public static final int TYPE_E = 16;
    public static final int TYPE_F = 32;
    /**
     * Each sub-type bit is a single bit, double the previous one, from 0x80 up to 0x40000. The
     * same bit is reused in every family: SUB_TYPE_1 means list A_1 under TYPE_A but list F_1
     * under TYPE_F. A sub-type bit therefore means something only after the family bit has been
     * tested.
     */
    @VisibleForTesting public static final int SUB_TYPE_1 = 0x80;
    @VisibleForTesting public static final int SUB_TYPE_2 = 0x100;
    @VisibleForTesting public static final int SUB_TYPE_3 = 0x200;
    @VisibleForTesting public static final int SUB_TYPE_4 = 0x400;
    @VisibleForTesting public static final int SUB_TYPE_5 = 0x800;
    @VisibleForTesting public static final int SUB_TYPE_6 = 0x1000;
    @VisibleForTesting public static final int SUB_TYPE_7 = 0x2000;
    @VisibleForTesting public static final int SUB_TYPE_8 = 0x4000;
    @VisibleForTesting public static final int SUB_TYPE_9 = 0x8000;
    @VisibleForTesting public static final int SUB_TYPE_10 = 0x10000;
    @VisibleForTesting public static final int SUB_TYPE_11 = 0x20000;
    @VisibleForTesting public static final int SUB_TYPE_12 = 0x40000;

    /**
     * The conflict table the constructor selects for every family A sub-type, 1 to 12 alike.
     * updateConflicts passes the whole array and its length unchanged to the native call. Adding
     * or removing entries changes the count sent there automatically.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeA = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 10, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 4),
            new CLSSCopyInfoConflict(2, 3, 8, 4),
            new CLSSCopyInfoConflict(2, 4, 8, 4),
            new CLSSCopyInfoConflict(2, 5, 8, 4),
            new CLSSCopyInfoConflict(2, 6, 8, 4),
            new CLSSCopyInfoConflict(2, 7, 8, 4),
            new CLSSCopyInfoConflict(2, 8, 8, 4),
            new CLSSCopyInfoConflict(2, 9, 8, 4),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 10, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 12, 2, 7),
            new CLSSCopyInfoConflict(1, 14, 2, 7),
            new CLSSCopyInfoConflict(1, 15, 2, 7),
            new CLSSCopyInfoConflict(1, 16, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 10, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 12, 2, 8),
            new CLSSCopyInfoConflict(1, 14, 2, 8),
            new CLSSCopyInfoConflict(1, 15, 2, 8),
            new CLSSCopyInfoConflict(1, 16, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(3, 1, 4, 65534),
            new CLSSCopyInfoConflict(3, 3, 4, 65534),
            new CLSSCopyInfoConflict(3, 2, 5, 65534),
            new CLSSCopyInfoConflict(3, 3, 4, 65534),
            new CLSSCopyInfoConflict(6, 2, 7, 65534)
    };

    /**
     * This is a static array of 11 slots indexed as listed, filled by the constructor and read by
     * getDefaultSettings. capaTypeF is a separate array object.
     */
    public static final CLSSCopyElement[][] capaTypeA = new CLSSCopyElement[11][]; // (Copies(0), Size(1), Media(2),
    // Magnification Setting(3), Magnification Size(4), Magnification Ratio(5), Thickness Level(6),
    // Thickness Level Setting(7), Quality(8), Print Type(9), Color Mode(10))
    public static final CLSSCopyElement[] capaTypeA_copies = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)};
    /**
     * Size slot for family A sub-type 1 when isLargeSizeNameLtr is true. It and its A4 twin hold
     * the same nine elements in the same order. They differ only in the first two entries: here
     * element 1 carries 6 and element 2 carries 2, and the A4 table swaps them.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_1_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2)
    };
    /**
     * Chosen instead of the LTR table when the constructor gets isLargeSizeNameLtr false.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_1_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2)
    };
    /**
     * Size slot shared by family A sub-types 2 and 3. It is the sub-type 1 list with element 11
     * added at the end.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_2_3_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin of the table shared by sub-types 2 and 3. Element 2 carries 6 in place of element 1.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_2_3_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Size slot shared by family A sub-types 4 and 5. It is the sub-types 2 and 3 list with
     * element 12 inserted second. capaTypeD_size_default_LTR holds the same elements in the same
     * order but is a separate array.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_4_5_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin of the table for sub-types 4 and 5.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_4_5_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Size slot for family A sub-type 6 only. Among the family A size tables, only this pair holds
     * elements 14, 15 and 16. Here the entries that carry 6 or 2 for the LTR/A4 choice sit fourth
     * and fifth, not first.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_6_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(14, 2),
            new CLSSCopyElement(15, 2),
            new CLSSCopyElement(16, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin for sub-type 6: elements 2 and 1 trade their second values.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_6_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(14, 2),
            new CLSSCopyElement(15, 2),
            new CLSSCopyElement(16, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Size slot shared by family A sub-types 7 and 10. The sub-type 9 tables hold the same
     * elements in the same order but are separate arrays, so editing one pair leaves the other as
     * it was.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_7_10_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin for sub-types 7 and 10.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_7_10_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Size slot for family A sub-type 8. It is the sub-type 7 and 10 list with element 12 added
     * and element 11 left out.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_8_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
    };
    /**
     * A4 twin for sub-type 8.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_8_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
    };
    /**
     * Size slot for family A sub-type 9. Its contents repeat the sub-type 7 and 10 table entry for
     * entry.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_9_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin for sub-type 9.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_9_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Size slot for family A sub-type 11: the sub-type 8 list with element 11 added at the end.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_11_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin for sub-type 11.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_11_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Size slot for family A sub-type 12. At seven entries it is the shortest family A size list,
     * with no elements 3, 4, 7 or 8.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_12_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * A4 twin for sub-type 12.
     */
    public static final CLSSCopyElement[] capaTypeA_size_sub_type_12_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Media slot for family A sub-types 1 and 2. It holds elements 1 to 8 in order, and element 1
     * carries 6.
     */
    public static final CLSSCopyElement[] capaTypeA_media_sub_type_1_2 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    /**
     * Media slot for family A sub-types 3 and 4. It is the sub-types 1 and 2 list with element 9
     * added after element 3.
     */
    public static final CLSSCopyElement[] capaTypeA_media_sub_type_3_4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    /**
     * Media slot for family A sub-type 5. It is the sub-types 1 and 2 list without element 3.
     * capaTypeD_media holds the same elements.
     */
    public static final CLSSCopyElement[] capaTypeA_media_sub_type_5 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
    };
    /**
     * Media slot for family A sub-types 6, 7, 8, 9 and 11. It holds the same nine elements as the
     * sub-types 3 and 4 table, in a different order.
     */
    public static final CLSSCopyElement[] capaTypeA_media_sub_type_6_7_8_9_11 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    /**
     * Media slot for family A sub-type 10: the list above with element 10 added before element 7.
     */
    public static final CLSSCopyElement[] capaTypeA_media_sub_type_10 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    /**
     * Media slot for family A sub-type 12, holding only two elements.
     */
    public static final CLSSCopyElement[] capaTypeA_media_sub_type_12 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(7, 2)
    };
    /**
     * Magnification setting slot (slot 3) for every family A model. capaTypeF_magni_setting refers
     * to this same array object, so changing one of its elements also changes family F.
     */
    public static final CLSSCopyElement[] capaTypeA_magni_setting = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * Slot 4 for family A sub-types 1 to 5: seven entries, where element 7 carries 6.
     * capaTypeD_magni_fixed holds the same entries as a separate array.
     */
    public static final CLSSCopyElement[] capaTypeA_magni_fixed_sub_type_1_2_3_4_5 = new CLSSCopyElement[] {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 2),
    };
    /**
     * Slot 4 for family A sub-type 6 only. It holds fourteen entries, elements 1 to 14, and
     * element 7 carries 6.
     */
    public static final CLSSCopyElement[] capaTypeA_magni_fixed_sub_type_6 = new CLSSCopyElement[] {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(11, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(14, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(13, 2),
    };
    /**
     * Slot 4 for family A sub-types 7 to 12, holding elements 1 to 10. capaTypeF_magni_fixed
     * refers to this same array object.
     */
    public static final CLSSCopyElement[] capaTypeA_magni_fixed_sub_type_7_8_9_10_11_12 = new CLSSCopyElement[] {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(1, 2),
    };
    /**
     * Slot 5 for every family A model, with one element.
     */
    public static final CLSSCopyElement[] capaTypeA_magni_value = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Slot 6 for every family A model. capaTypeF_thickness refers to this same object.
     */
    public static final CLSSCopyElement[] capaTypeA_thickness = new CLSSCopyElement[] {
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6)
    };
    /**
     * Slot 7 for every family A model. capaTypeF_thickness_value refers to this same object.
     */
    public static final CLSSCopyElement[] capaTypeA_thickness_value = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Quality slot for family A sub-types 1 to 8 and 10. It is also reached through
     * capaType_quality_fine_normal_draft, which family F sub-types 2 and 3 use.
     */
    public static final CLSSCopyElement[] capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10 = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    /**
     * Quality slot for family A sub-types 9, 11 and 12: element 4 in place of element 1. It is
     * also reached through capaType_quality_fine_normal_economy, which family F sub-type 4 uses.
     */
    public static final CLSSCopyElement[] capaTypeA_quality_sub_type_9_11_12 = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(4, 2)
    };
    /**
     * Print type slot (slot 9) for every family A model.
     */
    public static final CLSSCopyElement[] capaTypeA_print_type = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Color slot for family A sub-types 1 to 11. It is shared by reference as capaTypeF_color.
     */
    public static final CLSSCopyElement[] capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Color slot for family A sub-type 12 only. Compared with the other color list, the 6 moves
     * from element 1 to element 2.
     */
    public static final CLSSCopyElement[] capaTypeA_color_12 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };

    /**
     * Conflict table for the single family B list. There is no sub-type in family B, so every
     * family B model sends these seven entries.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeB = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 2),
            new CLSSCopyInfoConflict(1, 2, 2, 2),
            new CLSSCopyInfoConflict(1, 3, 2, 1),
            new CLSSCopyInfoConflict(1, 4, 2, 1),
            new CLSSCopyInfoConflict(2, 1, 3, 3),
            new CLSSCopyInfoConflict(2, 2, 4, 7),
    };

    /**
     * Filled by the family B branch of the constructor. Slots 5, 6 and 7 receive null from the
     * capaTypeB fields that are set to null.
     */
    public static final CLSSCopyElement[][] capaTypeB = new CLSSCopyElement[11][]; // (Copies(0), Size(1), Media(2),
    // Magnification Setting(3), Magnification Size(4), Magnification Ratio(5), Thickness Level(6),
    // Thickness Level Setting(7), Quality(8), Print Type(9), Color Mode(10))
    public static final CLSSCopyElement[] capaTypeB_copies = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)};
    /**
     * Size slot for family B with isLargeSizeNameLtr true. Element 1 carries 6 here, and element 2
     * carries 6 in the A4 twin.
     */
    public static final CLSSCopyElement[] capaTypeB_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(4, 2)
    };
    /**
     * A4 twin of the family B size table.
     */
    public static final CLSSCopyElement[] capaTypeB_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(4, 2)
    };
    /**
     * Media slot for family B.
     */
    public static final CLSSCopyElement[] capaTypeB_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Magnification setting slot for family B: two entries, where element 2 carries 6.
     */
    public static final CLSSCopyElement[] capaTypeB_magni_setting = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * One-element slot 4 for family B. The family C and E tables hold the same entry but are
     * separate arrays.
     */
    public static final CLSSCopyElement[] capaTypeB_magni_fixed = new CLSSCopyElement[] {
            new CLSSCopyElement(7, 6)
    };
    /**
     * The constructor copies this null and the next two into slots 5 to 7 of capaTypeB. Those
     * slots therefore hold null, not an empty array, when getDefaultSettings reads them.
     */
    public static final CLSSCopyElement[] capaTypeB_magni_value = null;
    public static final CLSSCopyElement[] capaTypeB_thickness = null;
    public static final CLSSCopyElement[] capaTypeB_thickness_value = null;
    /**
     * Quality slot for family B. It is also reached through capaType_quality_normal_draft, which
     * family F sub-type 1 uses.
     */
    public static final CLSSCopyElement[] capaTypeB_quality = new CLSSCopyElement[] {
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    /**
     * Print type slot for family B.
     */
    public static final CLSSCopyElement[] capaTypeB_print_type = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Color slot for family B.
     */
    public static final CLSSCopyElement[] capaTypeB_color = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /**
     * Family C gets no conflict table: the constructor sets mConflict to null, so updateConflicts
     * passes 0 as the count to the native call.
     */
    public static final CLSSCopyElement[][] capaTypeC = new CLSSCopyElement[11][]; // (Copies(0), Size(1), Media(2),
    // Magnification Setting(3), Magnification Size(4), Magnification Ratio(5), Thickness Level(6),
    // Thickness Level Setting(7), Quality(8), Print Type(9), Color Mode(10))
    public static final CLSSCopyElement[] capaTypeC_copies_sub_type_1 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)};
    /**
     * Copies slot for family C sub-type 2. The three family C copies tables differ only in their
     * first value: 1, 2 and 3 for sub-types 1, 2 and 3.
     */
    public static final CLSSCopyElement[] capaTypeC_copies_sub_type_2 = new CLSSCopyElement[] {
            new CLSSCopyElement(2, 6)};
    /**
     * Copies slot for family C sub-type 3.
     */
    public static final CLSSCopyElement[] capaTypeC_copies_sub_type_3 = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 6)};
    /**
     * Size slot for family C with isLargeSizeNameLtr true. It holds only two elements.
     */
    public static final CLSSCopyElement[] capaTypeC_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * A4 twin of the family C size table.
     */
    public static final CLSSCopyElement[] capaTypeC_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * Media slot for family C: a single element.
     */
    public static final CLSSCopyElement[] capaTypeC_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Magnification setting slot for family C: a single element.
     */
    public static final CLSSCopyElement[] capaTypeC_magni_setting = new CLSSCopyElement[] {
            new CLSSCopyElement(2, 6)
    };
    /**
     * Slot 4 for family C.
     */
    public static final CLSSCopyElement[] capaTypeC_magni_fixed = new CLSSCopyElement[] {
            new CLSSCopyElement(7, 6)
    };
    /**
     * Slots 5 to 7 of capaTypeC are null after the constructor runs, as for families B and E.
     */
    public static final CLSSCopyElement[] capaTypeC_magni_value = null;
    public static final CLSSCopyElement[] capaTypeC_thickness = null;
    public static final CLSSCopyElement[] capaTypeC_thickness_value = null;
    /**
     * Quality slot for family C.
     */
    public static final CLSSCopyElement[] capaTypeC_quality = new CLSSCopyElement[] {
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    /**
     * Print type slot for family C. capaTypeF_print_type refers to this same object.
     */
    public static final CLSSCopyElement[] capaTypeC_print_type = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Color slot for family C.
     */
    public static final CLSSCopyElement[] capaTypeC_color = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /**
     * Conflict table for the single family D list. It has fewer entries than conflictTypeA.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeD = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 10, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 12, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 10, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 12, 2, 8),
            new CLSSCopyInfoConflict(3, 1, 4, 65534),
            new CLSSCopyInfoConflict(3, 2, 5, 65534)
    };
    /**
     * Filled by the family D branch. All eleven slots get non-null lists.
     */
    public static final CLSSCopyElement[][] capaTypeD = new CLSSCopyElement[11][]; // (Copies(0), Size(1), Media(2),
    // Magnification Setting(3), Magnification Size(4), Magnification Ratio(5), Thickness Level(6),
    // Thickness Level Setting(7), Quality(8), Print Type(9), Color Mode(10))
    public static final CLSSCopyElement[] capaTypeD_copies = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)};
    /**
     * Size slot for family D with isLargeSizeNameLtr true. It holds the same elements as
     * capaTypeA_size_sub_type_4_5_default_LTR, in a separate array.
     */
    public static final CLSSCopyElement[] capaTypeD_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2),
    };
    /**
     * A4 twin of the family D size table.
     */
    public static final CLSSCopyElement[] capaTypeD_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2),
    };
    /**
     * Media slot for family D. It holds the same elements as the family A sub-type 5 media table.
     */
    public static final CLSSCopyElement[] capaTypeD_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2)
    };
    /**
     * Magnification setting slot for family D. It is the family A list without element 3.
     */
    public static final CLSSCopyElement[] capaTypeD_magni_setting = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * Slot 4 for family D. It holds the same entries as the family A sub-types 1 to 5 table.
     */
    public static final CLSSCopyElement[] capaTypeD_magni_fixed = new CLSSCopyElement[] {
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(7, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 2),
    };
    /**
     * Slot 5 for family D.
     */
    public static final CLSSCopyElement[] capaTypeD_magni_value = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Slot 6 for family D. It has one element, where the family A list has two.
     */
    public static final CLSSCopyElement[] capaTypeD_thickness = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Slot 7 for family D.
     */
    public static final CLSSCopyElement[] capaTypeD_thickness_value = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };
    /**
     * Quality slot for family D. It holds the same entries as the family A sub-types 1 to 8 and 10
     * list, in a separate array.
     */
    public static final CLSSCopyElement[] capaTypeD_quality = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2)
    };
    /**
     * Print type slot for family D.
     */
    public static final CLSSCopyElement[] capaTypeD_print_type = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Color slot for family D.
     */
    public static final CLSSCopyElement[] capaTypeD_color = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /**
     * Conflict table shared by family E sub-types 1 and 2. In family E, the sub-type changes the
     * size tables but not this table.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeE = {
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 10, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 1),
            new CLSSCopyInfoConflict(1, 4, 2, 1),
            new CLSSCopyInfoConflict(1, 8, 2, 1),
            new CLSSCopyInfoConflict(1, 7, 2, 1),
            new CLSSCopyInfoConflict(1, 9, 2, 1),
            new CLSSCopyInfoConflict(1, 13, 2, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 2),
            new CLSSCopyInfoConflict(1, 2, 2, 2),
            new CLSSCopyInfoConflict(1, 5, 2, 2),
            new CLSSCopyInfoConflict(1, 6, 2, 2),
            new CLSSCopyInfoConflict(1, 9, 2, 2),
            new CLSSCopyInfoConflict(1, 3, 8, 1),
            new CLSSCopyInfoConflict(1, 4, 8, 1),
            new CLSSCopyInfoConflict(1, 8, 8, 1),
            new CLSSCopyInfoConflict(1, 7, 8, 1),
            new CLSSCopyInfoConflict(1, 9, 8, 1),
            new CLSSCopyInfoConflict(1, 13, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 3, 3),
            new CLSSCopyInfoConflict(1, 2, 3, 3),
            new CLSSCopyInfoConflict(1, 5, 3, 3),
            new CLSSCopyInfoConflict(1, 6, 3, 3),
            new CLSSCopyInfoConflict(1, 3, 4, 7),
            new CLSSCopyInfoConflict(1, 4, 4, 7),
            new CLSSCopyInfoConflict(1, 8, 4, 7),
            new CLSSCopyInfoConflict(1, 7, 4, 7),
            new CLSSCopyInfoConflict(1, 9, 4, 7),
            new CLSSCopyInfoConflict(1, 13, 4, 7),
    };
    /**
     * Filled by the family E branch. Slots 5 to 7 get null.
     */
    public static final CLSSCopyElement[][] capaTypeE = new CLSSCopyElement[11][]; // (Copies(0),
    // Size(1), Media(2), Magnification Setting(3), Magnification Size(4), Magnification Ratio(5),
    // Thickness Level(6), Thickness Level Setting(7), Quality(8), Print Type(9), Color Mode(10))
    public static final CLSSCopyElement[] capaTypeE_copies = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 6)};
    /**
     * Size slot for family E sub-type 1 with isLargeSizeNameLtr true. It is the family A sub-type
     * 1 list with element 13 added at the end.
     */
    public static final CLSSCopyElement[] capaTypeE_1_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(13, 2),
    };
    /**
     * A4 twin for family E sub-type 1.
     */
    public static final CLSSCopyElement[] capaTypeE_1_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(13, 2),
    };
    /**
     * Size slot for family E sub-type 2. It holds the same entries, in the same order, as
     * capaTypeF_1_size_default_LTR, but in a separate array.
     */
    public static final CLSSCopyElement[] capaTypeE_2_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
    };
    /**
     * A4 twin for family E sub-type 2.
     */
    public static final CLSSCopyElement[] capaTypeE_2_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
    };
    /**
     * Media slot for family E. capaTypeF_1_media refers to this same array, so family F sub-type 1
     * gets exactly these three elements.
     */
    public static final CLSSCopyElement[] capaTypeE_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(7, 2)
    };
    /**
     * Magnification setting slot for family E.
     */
    public static final CLSSCopyElement[] capaTypeE_magni_setting = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6),
    };
    /**
     * Slot 4 for family E.
     */
    public static final CLSSCopyElement[] capaTypeE_magni_fixed = new CLSSCopyElement[] {
            new CLSSCopyElement(7, 6)
    };
    /**
     * Slots 5 to 7 of capaTypeE are null after the constructor runs.
     */
    public static final CLSSCopyElement[] capaTypeE_magni_value = null;
    public static final CLSSCopyElement[] capaTypeE_thickness = null;
    public static final CLSSCopyElement[] capaTypeE_thickness_value = null;
    /**
     * Quality slot for family E. It has the same entries as capaTypeB_quality.
     */
    public static final CLSSCopyElement[] capaTypeE_quality = new CLSSCopyElement[] {
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
    };
    /**
     * Print type slot for family E.
     */
    public static final CLSSCopyElement[] capaTypeE_print_type = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };
    /**
     * Color slot for family E.
     */
    public static final CLSSCopyElement[] capaTypeE_color = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(2, 2)
    };

    /**
     * capaTypeF is its own array of 11 slots, separate from capaTypeA. Building an instance for a
     * family F model leaves the family A tables as they are, and building one for family A leaves
     * the family F tables as they are.
     */
    public static final CLSSCopyElement[][] capaTypeF = new CLSSCopyElement[11][]; // (Copies(0), Size(1), Media(2),
    // Magnification Setting(3), Magnification Size(4), Magnification Ratio(5), Thickness Level(6),
    // Thickness Level Setting(7), Quality(8), Print Type(9), Color Mode(10))
    public static final CLSSCopyElement[] capaType_copies_1_99 = capaTypeA_copies;

    /**
     * Same array object as capaTypeE_media, used for family F sub-type 1. Editing an element here
     * also changes family E.
     */
    public static final CLSSCopyElement[] capaTypeF_1_media = capaTypeE_media;
    /**
     * Media slot for family F sub-types 2 and 3; the constructor uses it for both. It has twelve
     * entries.
     */
    public static final CLSSCopyElement[] capaTypeF_2_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(10, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Media slot for family F sub-type 4. It is the capaTypeF_2_media list without elements 3 and
     * 10.
     */
    public static final CLSSCopyElement[] capaTypeF_3_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };
    /**
     * Media slot for family F sub-type 5: the capaTypeF_3_media list with element 13 added.
     */
    public static final CLSSCopyElement[] capaTypeF_4_media = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Alias of the family A magnification setting table, used as slot 3 for every family F model.
     */
    public static final CLSSCopyElement[] capaTypeF_magni_setting = capaTypeA_magni_setting;
    /**
     * Alias of the family A sub-types 7 to 12 table, used as slot 4 for every family F model.
     */
    public static final CLSSCopyElement[] capaTypeF_magni_fixed = capaTypeA_magni_fixed_sub_type_7_8_9_10_11_12;
    /**
     * Slot 5 for family F. It has the same content as capaTypeA_magni_value but is a separate
     * array.
     */
    public static final CLSSCopyElement[] capaTypeF_magni_value = new CLSSCopyElement[] {
            new CLSSCopyElement(1, 6)
    };

    /**
     * Size slot for family F sub-type 1 with isLargeSizeNameLtr true.
     */
    public static final CLSSCopyElement[] capaTypeF_1_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
    };

    /**
     * A4 twin for family F sub-type 1: elements 2 and 1 trade their second values.
     */
    public static final CLSSCopyElement[] capaTypeF_1_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
    };

    /**
     * Size slot for family F sub-type 2. It is the sub-type 1 list with element 12 after element 6
     * and element 11 at the end.
     */
    public static final CLSSCopyElement[] capaTypeF_2_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2),
    };

    /**
     * A4 twin for family F sub-type 2.
     */
    public static final CLSSCopyElement[] capaTypeF_2_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(12, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2),
    };

    /**
     * Size slot for family F sub-type 3. It is the sub-type 1 list with element 11 at the end.
     */
    public static final CLSSCopyElement[] capaTypeF_3_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2),
    };

    /**
     * A4 twin for family F sub-type 3.
     */
    public static final CLSSCopyElement[] capaTypeF_3_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2),
    };

    /**
     * Size slot for family F sub-type 4. It and the sub-type 5 tables are the only size lists with
     * elements 18 and 17.
     */
    public static final CLSSCopyElement[] capaTypeF_4_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * A4 twin for family F sub-type 4.
     */
    public static final CLSSCopyElement[] capaTypeF_4_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Size slot for family F sub-type 5. It holds the same entries as the sub-type 4 table, in a
     * separate array.
     */
    public static final CLSSCopyElement[] capaTypeF_5_size_default_LTR = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 2),
            new CLSSCopyElement(1, 6),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * A4 twin for family F sub-type 5.
     */
    public static final CLSSCopyElement[] capaTypeF_5_size_default_A4 = new CLSSCopyElement[] {
            new CLSSCopyElement(5, 2),
            new CLSSCopyElement(6, 2),
            new CLSSCopyElement(2, 6),
            new CLSSCopyElement(1, 2),
            new CLSSCopyElement(18, 2),
            new CLSSCopyElement(17, 2),
            new CLSSCopyElement(4, 2),
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(8, 2),
            new CLSSCopyElement(7, 2),
            new CLSSCopyElement(13, 2),
            new CLSSCopyElement(9, 2),
            new CLSSCopyElement(11, 2)
    };

    /**
     * Slots 6 and 7 of every family F model point at the family A thickness arrays themselves.
     */
    public static final CLSSCopyElement[] capaTypeF_thickness = capaTypeA_thickness;
    public static final CLSSCopyElement[] capaTypeF_thickness_value = capaTypeA_thickness_value;
    /**
     * Quality slot for family F sub-type 1. It is the capaTypeB_quality object.
     */
    public static final CLSSCopyElement[] capaType_quality_normal_draft = capaTypeB_quality;
    /**
     * Quality slot for family F sub-types 2 and 3.
     */
    public static final CLSSCopyElement[] capaType_quality_fine_normal_draft
            = capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10;
    /**
     * Quality slot for family F sub-type 4.
     */
    public static final CLSSCopyElement[] capaType_quality_fine_normal_economy = capaTypeA_quality_sub_type_9_11_12;
    /**
     * Quality slot for family F sub-type 5. It is the only quality list declared here as a new
     * array rather than an alias.
     */
    public static final CLSSCopyElement[] capaType_quality_fine_normal = new CLSSCopyElement[] {
            new CLSSCopyElement(3, 2),
            new CLSSCopyElement(2, 6)
    };
    /**
     * Color and print type slots for every family F model. Both are aliases of family A and family
     * C arrays.
     */
    public static final CLSSCopyElement[] capaTypeF_color = capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11;
    public static final CLSSCopyElement[] capaTypeF_print_type = capaTypeC_print_type;

    /**
     * Conflict table for family F sub-type 1.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeUxmal = {
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(1, 3, 2, 1),
            new CLSSCopyInfoConflict(1, 4, 2, 1),
            new CLSSCopyInfoConflict(1, 7, 2, 1),
            new CLSSCopyInfoConflict(1, 8, 2, 1),
            new CLSSCopyInfoConflict(1, 13, 2, 1),
            new CLSSCopyInfoConflict(1, 9, 2, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 2),
            new CLSSCopyInfoConflict(1, 2, 2, 2),
            new CLSSCopyInfoConflict(1, 5, 2, 2),
            new CLSSCopyInfoConflict(1, 6, 2, 2),
            new CLSSCopyInfoConflict(1, 9, 2, 2),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
    };

    /**
     * Conflict table for family F sub-type 2.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeFes = {
            new CLSSCopyInfoConflict(2, 10, 8, 2),
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 10, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 12, 8, 1),
            new CLSSCopyInfoConflict(2, 11, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 12, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 12, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
    };

    /**
     * Conflict table for family F sub-type 3. It is conflictTypeFes without the two entries whose
     * second value is 12 and whose first value is 1.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeFlint = {
            new CLSSCopyInfoConflict(2, 10, 8, 2),
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 3, 8, 1),
            new CLSSCopyInfoConflict(2, 9, 8, 1),
            new CLSSCopyInfoConflict(2, 4, 8, 1),
            new CLSSCopyInfoConflict(2, 6, 8, 1),
            new CLSSCopyInfoConflict(2, 2, 8, 1),
            new CLSSCopyInfoConflict(2, 5, 8, 1),
            new CLSSCopyInfoConflict(2, 10, 8, 1),
            new CLSSCopyInfoConflict(2, 7, 8, 1),
            new CLSSCopyInfoConflict(2, 8, 8, 1),
            new CLSSCopyInfoConflict(2, 12, 8, 1),
            new CLSSCopyInfoConflict(2, 11, 8, 1),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
    };

    /**
     * Conflict table for family F sub-type 4.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeEluru = {
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 9, 8, 4),
            new CLSSCopyInfoConflict(2, 4, 8, 4),
            new CLSSCopyInfoConflict(2, 6, 8, 4),
            new CLSSCopyInfoConflict(2, 2, 8, 4),
            new CLSSCopyInfoConflict(2, 5, 8, 4),
            new CLSSCopyInfoConflict(2, 7, 8, 4),
            new CLSSCopyInfoConflict(2, 8, 8, 4),
            new CLSSCopyInfoConflict(2, 12, 8, 4),
            new CLSSCopyInfoConflict(2, 11, 8, 4),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 18, 2, 7),
            new CLSSCopyInfoConflict(1, 17, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 18, 2, 8),
            new CLSSCopyInfoConflict(1, 17, 2, 8),
    };

    /**
     * Conflict table for family F sub-type 5. It differs from conflictTypeEluru by one extra entry
     * (2, 13, 8, 4) and by having no entries with second value 17.
     */
    public static final CLSSCopyInfoConflict[] conflictTypeDelhi = {
            new CLSSCopyInfoConflict(2, 12, 8, 2),
            new CLSSCopyInfoConflict(2, 11, 8, 2),
            new CLSSCopyInfoConflict(2, 9, 8, 4),
            new CLSSCopyInfoConflict(2, 4, 8, 4),
            new CLSSCopyInfoConflict(2, 6, 8, 4),
            new CLSSCopyInfoConflict(2, 2, 8, 4),
            new CLSSCopyInfoConflict(2, 5, 8, 4),
            new CLSSCopyInfoConflict(2, 7, 8, 4),
            new CLSSCopyInfoConflict(2, 8, 8, 4),
            new CLSSCopyInfoConflict(2, 12, 8, 4),
            new CLSSCopyInfoConflict(2, 11, 8, 4),
            new CLSSCopyInfoConflict(2, 13, 8, 4),
            new CLSSCopyInfoConflict(1, 1, 2, 7),
            new CLSSCopyInfoConflict(1, 2, 2, 7),
            new CLSSCopyInfoConflict(1, 3, 2, 7),
            new CLSSCopyInfoConflict(1, 4, 2, 7),
            new CLSSCopyInfoConflict(1, 5, 2, 7),
            new CLSSCopyInfoConflict(1, 6, 2, 7),
            new CLSSCopyInfoConflict(1, 7, 2, 7),
            new CLSSCopyInfoConflict(1, 8, 2, 7),
            new CLSSCopyInfoConflict(1, 13, 2, 7),
            new CLSSCopyInfoConflict(1, 11, 2, 7),
            new CLSSCopyInfoConflict(1, 18, 2, 7),
            new CLSSCopyInfoConflict(1, 1, 2, 8),
            new CLSSCopyInfoConflict(1, 2, 2, 8),
            new CLSSCopyInfoConflict(1, 3, 2, 8),
            new CLSSCopyInfoConflict(1, 4, 2, 8),
            new CLSSCopyInfoConflict(1, 5, 2, 8),
            new CLSSCopyInfoConflict(1, 6, 2, 8),
            new CLSSCopyInfoConflict(1, 7, 2, 8),
            new CLSSCopyInfoConflict(1, 8, 2, 8),
            new CLSSCopyInfoConflict(1, 13, 2, 8),
            new CLSSCopyInfoConflict(1, 11, 2, 8),
            new CLSSCopyInfoConflict(1, 18, 2, 8),
    };

    /**
     * Mask returned by getType. getDefaultSettings reads it again to pick the family's static
     * array.
     */
    public int mType;
    /**
     * Replaced with a new object by getDefaultSettings, and with the caller's object by
     * updateConflicts before the native call.
     */
    public CLSSCopySettings mCurrent;
    /**
     * Null for an unsupported name and for family C. updateConflicts sends its length, or 0 when
     * it is null, as the count.
     */
    public CLSSCopyInfoConflict[] mConflict;

    /**
     * Constructor
     *
     * @param strModelName       Model Name
     * @param isLargeSizeNameLtr Large(A4or LTR) Name is LTR (true:LTR false:A4)
     */
    public CLSSGetCopySettings(String strModelName, boolean isLargeSizeNameLtr) {
        // An unknown or null name yields TYPE_UNSUPPORTED, and the constructor then finishes
        // without throwing.
        mType = getType(strModelName);
        // Every value getType returns, other than TYPE_UNSUPPORTED, carries exactly one family
        // bit. The order of this chain therefore only matters for values getType does not produce.
        // TYPE_UNSUPPORTED sets every bit, so it is tested first: it takes no table, and
        // getDefaultSettings returns null for it.
        if (mType == TYPE_UNSUPPORTED) {
            // No capa slot is written here, so every static table keeps whatever an earlier
            // constructor left in it.
            mConflict = null;
        } else if ((mType & TYPE_A) != 0) {
            // Every family A sub-type shares this one conflict table. Only the capability slots
            // below depend on the sub-type bit.
            mConflict = conflictTypeA;
            // Copies
            capaTypeA[0] = capaTypeA_copies;
            // Size
            if ((mType & SUB_TYPE_1) != 0) {
                // Each family A mask carries exactly one sub-type bit from 1 to 12, and the size
                // chain covers all twelve, so slot 1 is always overwritten. For example, a name in
                // TYPE_A_3_MODELS gives 0x201. Its SUB_TYPE_3 bit fails the first test and passes
                // the second, so it gets the tables shared by sub-types 2 and 3.
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_1_default_LTR : capaTypeA_size_sub_type_1_default_A4;
            } else if (((mType & SUB_TYPE_2) != 0)
                    || ((mType & SUB_TYPE_3) != 0)) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_2_3_default_LTR : capaTypeA_size_sub_type_2_3_default_A4;
            } else if (((mType & SUB_TYPE_4) != 0)
                    || ((mType & SUB_TYPE_5) != 0)) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_4_5_default_LTR : capaTypeA_size_sub_type_4_5_default_A4;
            } else if ((mType & SUB_TYPE_6) != 0) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_6_default_LTR : capaTypeA_size_sub_type_6_default_A4;
            } else if (((mType & SUB_TYPE_7) != 0)
                    || ((mType & SUB_TYPE_10) != 0)) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_7_10_default_LTR : capaTypeA_size_sub_type_7_10_default_A4;
            } else if ((mType & SUB_TYPE_8) != 0) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_8_default_LTR : capaTypeA_size_sub_type_8_default_A4;
            } else if ((mType & SUB_TYPE_9) != 0) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_9_default_LTR : capaTypeA_size_sub_type_9_default_A4;
            } else if ((mType & SUB_TYPE_11) != 0) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_11_default_LTR : capaTypeA_size_sub_type_11_default_A4;
            } else if ((mType & SUB_TYPE_12) != 0) {
                capaTypeA[1] = isLargeSizeNameLtr
                        ? capaTypeA_size_sub_type_12_default_LTR : capaTypeA_size_sub_type_12_default_A4;
            }
            // Media
            if (((mType & SUB_TYPE_1) != 0)
                    || ((mType & SUB_TYPE_2) != 0)) {
                // The media chain groups sub-types differently from the size chain. Sub-type 3
                // goes with 4 here, and 5, 10 and 12 each get their own table.
                capaTypeA[2]
                        = capaTypeA_media_sub_type_1_2;
            } else if (((mType & SUB_TYPE_3) != 0)
                    || ((mType & SUB_TYPE_4) != 0)) {
                capaTypeA[2]
                        = capaTypeA_media_sub_type_3_4;
            } else if ((mType & SUB_TYPE_5) != 0) {
                capaTypeA[2]
                        = capaTypeA_media_sub_type_5;
            } else if (((mType & SUB_TYPE_6) != 0)
                    || ((mType & SUB_TYPE_7) != 0)
                    || ((mType & SUB_TYPE_8) != 0)
                    || ((mType & SUB_TYPE_9) != 0)
                    || ((mType & SUB_TYPE_11) != 0)) {
                // Five sub-types share one media table. Sub-type 10 falls through this test to the
                // next branch because its bit is not listed here.
                capaTypeA[2]
                        = capaTypeA_media_sub_type_6_7_8_9_11;
            } else if ((mType & SUB_TYPE_10) != 0) {
                capaTypeA[2]
                        = capaTypeA_media_sub_type_10;
            } else if ((mType & SUB_TYPE_12) != 0) {
                capaTypeA[2]
                        = capaTypeA_media_sub_type_12;
            }
            // Magni
            capaTypeA[3] = capaTypeA_magni_setting;
            // Slot 4 picks from three tables: sub-types 1 to 5, sub-type 6 alone, and sub-types 7
            // to 12. This covers every sub-type.
            if (((mType & SUB_TYPE_1) != 0)
                    || ((mType & SUB_TYPE_2) != 0)
                    || ((mType & SUB_TYPE_3) != 0)
                    || ((mType & SUB_TYPE_4) != 0)
                    || ((mType & SUB_TYPE_5) != 0)) {
                capaTypeA[4]
                        = capaTypeA_magni_fixed_sub_type_1_2_3_4_5;
            } else if ((mType & SUB_TYPE_6) != 0) {
                capaTypeA[4]
                        = capaTypeA_magni_fixed_sub_type_6;
            } else if (((mType & SUB_TYPE_7) != 0)
                    || ((mType & SUB_TYPE_8) != 0)
                    || ((mType & SUB_TYPE_9) != 0)
                    || ((mType & SUB_TYPE_10) != 0)
                    || ((mType & SUB_TYPE_11) != 0)
                    || ((mType & SUB_TYPE_12) != 0)) {
                capaTypeA[4]
                        = capaTypeA_magni_fixed_sub_type_7_8_9_10_11_12;
            }
            // Slots 5, 6 and 7 do not depend on the sub-type, so every family A model gets the
            // same three lists.
            capaTypeA[5] = capaTypeA_magni_value;
            // Thickness
            capaTypeA[6] = capaTypeA_thickness;
            capaTypeA[7] = capaTypeA_thickness_value;
            // Quality
            if (((mType & SUB_TYPE_1) != 0)
                    || ((mType & SUB_TYPE_2) != 0)
                    || ((mType & SUB_TYPE_3) != 0)
                    || ((mType & SUB_TYPE_4) != 0)
                    || ((mType & SUB_TYPE_5) != 0)
                    || ((mType & SUB_TYPE_6) != 0)
                    || ((mType & SUB_TYPE_7) != 0)
                    || ((mType & SUB_TYPE_8) != 0)
                    || ((mType & SUB_TYPE_10) != 0)) {
                // Sub-type 9 is left out of this test. It reaches the next branch together with 11
                // and 12.
                capaTypeA[8]
                        = capaTypeA_quality_sub_type_1_2_3_4_5_6_7_8_10;
            } else if ((mType & SUB_TYPE_9) != 0
                    || ((mType & SUB_TYPE_11) != 0)
                    || ((mType & SUB_TYPE_12) != 0)) {
                capaTypeA[8]
                        = capaTypeA_quality_sub_type_9_11_12;
            }
            // Print type
            capaTypeA[9] = capaTypeA_print_type;
            // Color
            if (((mType & SUB_TYPE_1) != 0)
                    || ((mType & SUB_TYPE_2) != 0)
                    || ((mType & SUB_TYPE_3) != 0)
                    || ((mType & SUB_TYPE_4) != 0)
                    || ((mType & SUB_TYPE_5) != 0)
                    || ((mType & SUB_TYPE_6) != 0)
                    || ((mType & SUB_TYPE_7) != 0)
                    || ((mType & SUB_TYPE_8) != 0)
                    || ((mType & SUB_TYPE_9) != 0)
                    || ((mType & SUB_TYPE_10) != 0)
                    || ((mType & SUB_TYPE_11) != 0)) {
                // Only sub-type 12 gets a different color list; sub-types 1 to 11 share one.
                capaTypeA[10]
                        = capaTypeA_color_1_2_3_4_5_6_7_8_9_10_11;
            } else if ((mType & SUB_TYPE_12) != 0) {
                capaTypeA[10] = capaTypeA_color_12;
            }
        } else if ((mType & TYPE_B) != 0) {
            // Family B has no sub-type bit, so every slot is fixed. Only the size slot depends on
            // isLargeSizeNameLtr.
            mConflict = conflictTypeB;
            // Copies
            capaTypeB[0] = capaTypeB_copies;
            // Size
            capaTypeB[1] = isLargeSizeNameLtr
                    ? capaTypeB_size_default_LTR : capaTypeB_size_default_A4;
            // Media
            capaTypeB[2] = capaTypeB_media;
            // Magni
            capaTypeB[3] = capaTypeB_magni_setting;
            capaTypeB[4] = capaTypeB_magni_fixed;
            capaTypeB[5] = capaTypeB_magni_value;
            // Thickness
            capaTypeB[6] = capaTypeB_thickness;
            capaTypeB[7] = capaTypeB_thickness_value;
            // Quality
            capaTypeB[8] = capaTypeB_quality;
            // Print type
            capaTypeB[9] = capaTypeB_print_type;
            // Color
            capaTypeB[10] = capaTypeB_color;
        } else if ((mType & TYPE_C) != 0) {
            // A null mConflict is allowed. updateConflicts turns it into a count of 0 for the
            // native call.
            mConflict = null;
            // Copies
            if ((mType & SUB_TYPE_1) != 0) {
                // For family C, only the copies slot depends on the sub-type. Each of sub-types 1,
                // 2 and 3 has its own one-element list.
                capaTypeC[0] = capaTypeC_copies_sub_type_1;
            } else if ((mType & SUB_TYPE_2) != 0) {
                capaTypeC[0] = capaTypeC_copies_sub_type_2;
            } else if ((mType & SUB_TYPE_3) != 0) {
                capaTypeC[0] = capaTypeC_copies_sub_type_3;
            }
            // Size
            capaTypeC[1] = isLargeSizeNameLtr
                    ? capaTypeC_size_default_LTR : capaTypeC_size_default_A4;
            // Media
            capaTypeC[2] = capaTypeC_media;
            // Magni
            capaTypeC[3] = capaTypeC_magni_setting;
            capaTypeC[4] = capaTypeC_magni_fixed;
            capaTypeC[5] = capaTypeC_magni_value;
            // Thickness
            capaTypeC[6] = capaTypeC_thickness;
            capaTypeC[7] = capaTypeC_thickness_value;
            // Quality
            capaTypeC[8] = capaTypeC_quality;
            // Print type
            capaTypeC[9] = capaTypeC_print_type;
            // Color
            capaTypeC[10] = capaTypeC_color;
        } else if ((mType & TYPE_D) != 0) {
            // Family D has no sub-type bit. Its tables are all fixed apart from the size choice.
            mConflict = conflictTypeD;
            // Copies
            capaTypeD[0] = capaTypeD_copies;
            // Size
            capaTypeD[1] = isLargeSizeNameLtr
                    ? capaTypeD_size_default_LTR : capaTypeD_size_default_A4;
            // Media
            capaTypeD[2] = capaTypeD_media;
            // Magni
            capaTypeD[3] = capaTypeD_magni_setting;
            capaTypeD[4] = capaTypeD_magni_fixed;
            capaTypeD[5] = capaTypeD_magni_value;
            // Thickness
            capaTypeD[6] = capaTypeD_thickness;
            capaTypeD[7] = capaTypeD_thickness_value;
            // Quality
            capaTypeD[8] = capaTypeD_quality;
            // Print type
            capaTypeD[9] = capaTypeD_print_type;
            // Color
            capaTypeD[10] = capaTypeD_color;
        } else if ((mType & TYPE_E) != 0) {
            // Family E sub-types 1 and 2 share everything except the size tables.
            mConflict = conflictTypeE;
            // Copies
            capaTypeE[0] = capaTypeE_copies;
            // Size
            if ((mType & SUB_TYPE_1) != 0) {
                // Sub-type 1 takes the table with element 13 last; sub-type 2 takes the table
                // ordered like family F sub-type 1.
                capaTypeE[1] = isLargeSizeNameLtr
                        ? capaTypeE_1_size_default_LTR : capaTypeE_1_size_default_A4;
            } else if ((mType & SUB_TYPE_2) != 0) {
                capaTypeE[1] = isLargeSizeNameLtr
                        ? capaTypeE_2_size_default_LTR : capaTypeE_2_size_default_A4;
            }
            // Media
            capaTypeE[2] = capaTypeE_media;
            // Magni
            capaTypeE[3] = capaTypeE_magni_setting;
            capaTypeE[4] = capaTypeE_magni_fixed;
            capaTypeE[5] = capaTypeE_magni_value;
            // Thickness
            capaTypeE[6] = capaTypeE_thickness;
            capaTypeE[7] = capaTypeE_thickness_value;
            // Quality
            capaTypeE[8] = capaTypeE_quality;
            // Print type
            capaTypeE[9] = capaTypeE_print_type;
            // Color
            capaTypeE[10] = capaTypeE_color;
        } else if ((mType & TYPE_F) != 0) {
            // Each of the five family F sub-types has its own conflict table. Every mask from
            // getType carries one of these bits, so mConflict is always set in this branch.
            if ((mType & SUB_TYPE_1) != 0) {
                mConflict = conflictTypeUxmal;
            } else if ((mType & SUB_TYPE_2) != 0) {
                mConflict = conflictTypeFes;
            } else if ((mType & SUB_TYPE_3) != 0) {
                mConflict = conflictTypeFlint;
            } else if ((mType & SUB_TYPE_4) != 0) {
                mConflict = conflictTypeEluru;
            } else if ((mType & SUB_TYPE_5) != 0) {
                mConflict = conflictTypeDelhi;
            }
            // Copies
            capaTypeF[0] = capaType_copies_1_99;
            // Size
            // Media
            if ((mType & SUB_TYPE_1) != 0) {
                // Size and media are chosen together per sub-type. Sub-type 3 reuses
                // capaTypeF_2_media, sub-type 4 takes capaTypeF_3_media, and sub-type 5 takes
                // capaTypeF_4_media. For example, a name in TYPE_F_5_MODELS gives 0x820. That mask
                // selects conflictTypeDelhi, the sub-type 5 size tables, capaTypeF_4_media and
                // capaType_quality_fine_normal.
                capaTypeF[1] = isLargeSizeNameLtr
                        ? capaTypeF_1_size_default_LTR : capaTypeF_1_size_default_A4;
                capaTypeF[2] = capaTypeF_1_media;
            } else if ((mType & SUB_TYPE_2) != 0) {
                capaTypeF[1] = isLargeSizeNameLtr
                        ? capaTypeF_2_size_default_LTR : capaTypeF_2_size_default_A4;
                capaTypeF[2] = capaTypeF_2_media;
            } else if ((mType & SUB_TYPE_3) != 0) {
                capaTypeF[1] = isLargeSizeNameLtr
                        ? capaTypeF_3_size_default_LTR : capaTypeF_3_size_default_A4;
                capaTypeF[2] = capaTypeF_2_media;
            } else if ((mType & SUB_TYPE_4) != 0) {
                capaTypeF[1] = isLargeSizeNameLtr
                        ? capaTypeF_4_size_default_LTR : capaTypeF_4_size_default_A4;
                capaTypeF[2] = capaTypeF_3_media;
            } else if ((mType & SUB_TYPE_5) != 0) {
                capaTypeF[1] = isLargeSizeNameLtr
                        ? capaTypeF_5_size_default_LTR : capaTypeF_5_size_default_A4;
                capaTypeF[2] = capaTypeF_4_media;
            }
            // Magni
            capaTypeF[3] = capaTypeF_magni_setting;
            // This uses the same table as family A sub-types 7 to 12; only capaTypeF is written.
            capaTypeF[4] = capaTypeF_magni_fixed;
            // Slots 5 to 7 are the same for every family F model. Slots 6 and 7 point at the
            // family A thickness arrays.
            capaTypeF[5] = capaTypeF_magni_value;
            // Thickness
            capaTypeF[6] = capaTypeF_thickness;
            // Slot 7 uses the family A thickness value array, so editing that array affects
            // families A and F alike.
            capaTypeF[7] = capaTypeF_thickness_value;
            // Quality
            if ((mType & SUB_TYPE_1) != 0) {
                // The quality list depends on the sub-type: 1 gets the family B list, 2 and 3
                // share one, and 4 and 5 each get their own.
                capaTypeF[8] = capaType_quality_normal_draft;
            } else if (((mType & SUB_TYPE_2) != 0) || ((mType & SUB_TYPE_3) != 0)) {
                capaTypeF[8] = capaType_quality_fine_normal_draft;
            } else if ((mType & SUB_TYPE_4) != 0) {
                capaTypeF[8] = capaType_quality_fine_normal_economy;
            } else if ((mType & SUB_TYPE_5) != 0) {
                capaTypeF[8] = capaType_quality_fine_normal;
            }
            // Print type
            capaTypeF[9] = capaTypeF_print_type;
            // Color
            capaTypeF[10] = capaTypeF_color;
        } else {
            // Reached only by a mask that is not -1 and has none of the six family bits. No value
            // returned by getType does this.
            throw new IllegalArgumentException("Unsupported model name");
        }
    }

    /**
     * Scans the lists in declaration order and returns at the first exact String.equals match. The
     * result is the list's family bit OR its sub-type bit, or the family bit alone for the B and D
     * lists. The search is a linear pass over every name, and a null name simply matches nothing
     * and ends at TYPE_UNSUPPORTED.
     */
    @VisibleForTesting
    public static int getType(String strModelName) {
        // Family A lists come first, from 1 to 12. A name listed here would win over any later
        // family.
        for (String str : TYPE_A_1_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_1;
            }
        }
        for (String str : TYPE_A_2_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_2;
            }
        }
        for (String str : TYPE_A_3_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_3;
            }
        }
        for (String str : TYPE_A_4_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_4;
            }
        }
        for (String str : TYPE_A_5_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_5;
            }
        }
        for (String str : TYPE_A_6_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_6;
            }
        }
        for (String str : TYPE_A_7_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_7;
            }
        }
        for (String str : TYPE_A_8_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_8;
            }
        }
        for (String str : TYPE_A_9_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_9;
            }
        }
        for (String str : TYPE_A_10_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_10;
            }
        }
        for (String str : TYPE_A_11_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_11;
            }
        }
        for (String str : TYPE_A_12_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_A | SUB_TYPE_12;
            }
        }
        // Family B and family D return a bare family bit with no sub-type.
        for (String str : TYPE_B_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_B;
            }
        }
        for (String str : TYPE_C_1_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_C | SUB_TYPE_1;
            }
        }
        for (String str : TYPE_C_2_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_C | SUB_TYPE_2;
            }
        }
        for (String str : TYPE_C_3_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_C | SUB_TYPE_3;
            }
        }
        for (String str : TYPE_D_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_D;
            }
        }
        // Family E and F lists are searched last. Their sub-type bits reuse the same values as
        // family A sub-types 1 to 5.
        for (String str : TYPE_E_1_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_E | SUB_TYPE_1;
            }
        }
        for (String str : TYPE_E_2_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_E | SUB_TYPE_2;
            }
        }
        for (String str : TYPE_F_1_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_F | SUB_TYPE_1;
            }
        }
        for (String str : TYPE_F_2_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_F | SUB_TYPE_2;
            }
        }
        for (String str : TYPE_F_3_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_F | SUB_TYPE_3;
            }
        }
        for (String str : TYPE_F_4_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_F | SUB_TYPE_4;
            }
        }
        for (String str : TYPE_F_5_MODELS) {
            if (str.equals(strModelName)) {
                return TYPE_F | SUB_TYPE_5;
            }
        }
        // Returned for a null name, an empty name or any name not found verbatim in the lists.
        return TYPE_UNSUPPORTED;
    }

    /**
     * Get whether copy is supported.
     *
     * @param strModelName Model name.
     * @return Whether copy is supported.<br>
     *         true:Support, false:Do not support.
     */
    public static boolean supportCopy(String strModelName) {
        // True for every name in any of the model lists; supportCopy builds no instance and writes
        // no static table.
        if (getType(strModelName) != TYPE_UNSUPPORTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A negative return is treated by updateConflicts as failure. If the native symbol cannot be
     * linked, the call throws UnsatisfiedLinkError, and updateConflicts turns that into
     * CLSS_Exception.
     */
    public native int WrapperCLSSGetInfoCopySettings(CLSSCopySettings currentSetting,
                                                     CLSSCopyInfoConflict[] aConflict, int nNum);

    /**
     * Copy setting Get Default Settings.
     *
     * @return CLSSCopySettings Default Settings
     */
    public CLSSCopySettings getDefaultSettings() {
        // Picks the static array of the family named by mType, in the same order of tests as the
        // constructor.
        CLSSCopyElement[][] capa = null;
        // An unsupported name gives null here and leaves mCurrent as it was.
        if (mType == TYPE_UNSUPPORTED) {
            return null;
        } else if ((mType & TYPE_A) != 0) {
            capa = capaTypeA;
        } else if ((mType & TYPE_B) != 0) {
            capa = capaTypeB;
        } else if ((mType & TYPE_C) != 0) {
            capa = capaTypeC;
        } else if ((mType & TYPE_D) != 0) {
            capa = capaTypeD;
        } else if ((mType & TYPE_E) != 0) {
            capa = capaTypeE;
        } else if ((mType & TYPE_F) != 0) {
            capa = capaTypeF;
        } else {
            // Reached only by a mask with no family bit and not equal to -1, which getType never
            // returns.
            return null;
        }

        // Reads the family's static array at the moment of the call. It therefore reflects the
        // latest constructor for that family, not necessarily this instance's model. Each call
        // builds a new object and replaces mCurrent.
        mCurrent = new CLSSCopySettings(capa);

        return mCurrent;
    }

    /**
     * Update Conflicts.
     *
     * @param current Settable Item
     * @return Settable Item Updated or null
     * @throws CLSS_Exception load library Error( nothing code " System.loadLibrary();" or nothing JNI folder)
     */
    public CLSSCopySettings updateConflicts(CLSSCopySettings current) throws CLSS_Exception {
        // Holds the native return code. Only its sign is checked.
        int ret;

        // The null check comes before any state change, so a null argument leaves mCurrent
        // untouched.
        if (current == null) {
            throw new IllegalArgumentException("current cannot be null");
        }
        // mCurrent is replaced before the native call. If the call returns a negative value or
        // throws, mCurrent still refers to the caller's object.
        mCurrent = current;

        try {
            // Passes the conflict table and its length. When mConflict is null (an unsupported
            // name or family C), the count is 0 and the table argument is null.
            ret = WrapperCLSSGetInfoCopySettings(mCurrent, mConflict, (mConflict != null) ? mConflict.length : 0);

        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is converted; other errors from the native side pass
            // through unchanged.
            throw new CLSS_Exception(ERROR_STRING);
        }
        // A negative code becomes a null result. The caller has to check for null rather than
        // catch an exception.
        if (ret < 0) {
            return null;
        }

        // On zero or a positive code, returns the same object the caller passed in.
        return mCurrent;
    }
}
