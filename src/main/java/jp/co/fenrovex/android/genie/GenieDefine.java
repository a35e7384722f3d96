package jp.co.fenrovex.android.genie;

import java.util.EnumMap;

/**
 * @file GenieDefine.java
 * @brief Genie external definition
 */

public final class GenieDefine {
    /** Error value. */
    public static final int GENIE_NOTIFY_ERROR              = 0xE0000000; //!< Notification of the error (or warning). (Intermediate notice)
    public static final int GENIE_NOTIFY_WARNING            = 0xD0000000; //!< Notification of the error (or warning). (Final notification)
    public static final int GENIE_NOTIFY_FATAL              = 0xF0000000; //!< Notification of the error (or warning). (Output process aborts)
    /** Timing of the callbacks. */
    public static final int GENIE_NOTIFY_DOCUMENT_START     = 0x10; //!< The notification point in the output of the document.
    public static final int GENIE_NOTIFY_DOCUMENT_FINISH    = 0x40; //!< The notification point in the output of the document.
    public static final int GENIE_NOTIFY_PAGE_START         = 0x20; //!< The notification point in the output of the document.
    public static final int GENIE_NOTIFY_PAGE_FINISH        = 0x30; //!< The notification point in the output of the document.
    public static final int GENIE_NOTIFY_SEND_STRIPE_IMAGE  = 0x28; //!< Stripe image generation timing callback
    public static final int GENIE_NOTIFY_UPDATE_PROGRESS    = 0x50; //!< Progress notification callback
    /** Error values in the output process. */
    public static final int GENIE_SUCCESS                           = 0x00000000; //!< Succeeded.
    public static final int GENIE_ABORT_BY_USER                     = 0x10000000; //!< Forced cancellation of the output processing.
    public static final int GENIE_ERROR_INPUTFILE_NOT_FOUND         = 0x01000000; //!< Input file is not found.
    public static final int GENIE_ERROR_OUTPUTDIR_NOT_FOUND         = 0x02000000; //!< Output directory is not found.
    public static final int GENIE_ERROR_UNSUPPORTED_FILETYPE        = 0x09000000; //!< An unsupported file was specified.
    public static final int GENIE_ERROR_RENDERING_FAILED            = 0x08000000; //!< Output failed.
    public static final int GENIE_ERROR_XPI_SYNTAX                  = 0x00020000; //!< The error is in the syntax of XPS or PDF document.
    public static final int GENIE_ERROR_XPI_GEOMETRICAL             = 0x00010000; //!< An error occurred with an invalid value being specified in XPS of PDF.
    public static final int GENIE_ERROR_XPI_MISSING_REFERENCE       = 0x00030000; //!< A resource indicated by XPS or PDF was not found.
    public static final int GENIE_ERROR_XPI_SCRIPTING_USED          = 0x00040000; //!< XPS or PDF uses scripting, which is not supported.
    public static final int GENIE_ERROR_XPI_UDI_DRAWING_FATAL       = 0x00070000; //!< XPS or PDF is consistent but cannot be output for some other reason.
    public static final int GENIE_ERROR_XPI_UNSUPPORTED_COMPRESSION = 0x00060000; //!< XPS or PDF's image or stream data has unsupported compression type.
    public static final int GENIE_ERROR_XPI_UNSUPPORTED_FEATURE     = 0x00050000; //!< XPS or PDF uses an unsupported feature.
    public static final int GENIE_ERROR_NO_MEMORY                   = 0x05000000; //!< Memory allocation failed.
    public static final int GENIE_ERROR_WRITE_OUTPUTFILE_FAIL       = 0x04000000; //!< Writing to the output file failed.
    public static final int GENIE_ERROR_CREATING_OUTPUTFILE_FAIL    = 0x03000000; //!< Creating the output file failed.
    public static final int GENIE_ERROR_INVALID_PARAMETER           = 0x06000000; //!< An invalid parameter was specified.
    public static final int GENIE_ERROR_IO_EXCEPTION                = 0x0A000000; //!< IOException occurred in JAVA.
    public static final int GENIE_ERROR_SECURITY_EXCEPTION          = 0x0B000000; //!< SecurityException occurred in JAVA.
    public static final int GENIE_ERROR_CALLBACK_FAILED             = 0x0C000000; //!< Failed parameter check for calling the callback function in JNI I/F.
    public static final int GENIE_ERROR_INVALID_SETTING_PARAMS      = 0x07000000; //!< Invalid setting parameter
    public static final int GENIE_ERROR_EXCEPTION_OCCURED           = 0x0D000000; //!< Excption occurred in GeniePrint.

    /** Writable format. */
    public enum OutputFormat {
        OUTPUT_JPEG_YCbCr_888,    //!< JPEG format (YCbCr 888).
        OUTPUT_JPEG_GRAY_8,    //!< JPEG format (GRAY 8).
        OUTPUT_RAW_RGB_888,    //!< RAW format (RGB 888).
        OUTPUT_RAW_BGR_888,    //!< RAW format (BGR 888).
        OUTPUT_RAW_GRAY_8,    //!< RAW format (GRAY 8).
    }

    public static final int IDX_OUTPUT_JPEG_YCbCr_888 = 0;
    public static final int IDX_OUTPUT_JPEG_GRAY_8 = 1;
    public static final int IDX_OUTPUT_RAW_RGB_888 = 2;
    public static final int IDX_OUTPUT_RAW_BGR_888 = 3;
    public static final int IDX_OUTPUT_RAW_GRAY_8 = 4;


    public static boolean isOutputJpeg(GenieDefine.OutputFormat format){
        switch (format){
            case OUTPUT_JPEG_YCbCr_888:
            case OUTPUT_JPEG_GRAY_8:
                return true;
        }
        return false;
    }

    public static boolean isOutputRaw(GenieDefine.OutputFormat format){
        switch (format){
            case OUTPUT_RAW_RGB_888:
            case OUTPUT_RAW_BGR_888:
            case OUTPUT_RAW_GRAY_8:
                return true;
        }
        return false;
    }

    public static class OutputFormatUtil {
        static public EnumMap<OutputFormat, Integer> outputFormatMap;
        static {
            outputFormatMap = new EnumMap<OutputFormat, Integer>(OutputFormat.class);
            outputFormatMap.put(OutputFormat.OUTPUT_JPEG_YCbCr_888, IDX_OUTPUT_JPEG_YCbCr_888);
            outputFormatMap.put(OutputFormat.OUTPUT_JPEG_GRAY_8, IDX_OUTPUT_JPEG_GRAY_8);
            outputFormatMap.put(OutputFormat.OUTPUT_RAW_RGB_888, IDX_OUTPUT_RAW_RGB_888);
            outputFormatMap.put(OutputFormat.OUTPUT_RAW_BGR_888, IDX_OUTPUT_RAW_BGR_888);
            outputFormatMap.put(OutputFormat.OUTPUT_RAW_GRAY_8, IDX_OUTPUT_RAW_GRAY_8);
        }

        static public boolean containsValue(Integer value){
            return  outputFormatMap.containsValue(value);
        }

        static public OutputFormat enumOf(Integer value){
            for (OutputFormat e : OutputFormat.values())
            {
                if (outputFormatMap.get(e).equals(value))
                    return e;
            }
            throw new IllegalArgumentException("Input Value not found in OutputFormat.");
        }

        static public Integer get(OutputFormat format){
            return outputFormatMap.get(format);
        }
    }

    /** Enumeration values to specify an output orientation. */
    public enum OutputOrientation {
        ORIENTATION_PORTRAIT,        //!< Portrait.
        ORIENTATION_LANDSCAPE,       //!< Landscape.
        ORIENTATION_SAME_AS_INPUT,   //!< Same as input.
    }

    /** Enumeration values to set the N-up order. */
    public enum NupOrder {
        ORDER_2UP_TOP_TO_BOTTOM,    //!< 2-up (top and bottom).
        ORDER_2UP_BOTTOM_TO_TOP,    //!< 2-up (bottom and top).
        ORDER_2UP_RIGHT_TO_LEFT,    //!< 2-up (right and left).
        ORDER_2UP_LEFT_TO_RIGHT,    //!< 2-up (left and right).
        ORDER_NUP_LEFTTOP_TO_RIGHT,      //!< N-up (left top  => right).
        ORDER_NUP_LEFTTOP_TO_BOTTOM,    //!< N-up (left top  => bottom).
        ORDER_NUP_RIGHTTOP_TO_LEFT,      //!< N-up (right top => left).
        ORDER_NUP_RIGHTTOP_TO_BOTTOM,    //!< N-up (right top => bottom).
    }

    /** Enumeration values to specify the warning. */
    public enum Warning {
        WARNING_FONT_SUBSTITUTION,            //!< The font for output was changed.
        WARNING_IMPOSSIBLE_CHARACTER_ENCODING,//!< Character of input data cannot be discriminated.
        WARNING_CHARACTER_MISSING,            //!< Glyph no was in the font.
    }

    /** Enumeration values to specify an output rotation. */
    public enum OutputRotation180 {
        ROTATION_180_NONE,      //!< All pages are not rotated by 180 degrees (default).
        ROTATION_180_EVEN_PAGE, //!< Rotate an even page by 180 degrees.
        ROTATION_180_ODD_PAGE,  //!< Rotate an odd page by 180 degrees.
        ROTATION_180_ALL_PAGE   //!< All pages are rotated by 180 degrees.
    }

    public static final String FILE_TYPE_PDF = "PDF";
}
