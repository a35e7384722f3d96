/*
 * Records the description of an output image: format, pixel size, bytes per line, depth, bit count
 * and a start and end row. The constructor validates each value against a fixed bound and turns
 * the numeric format code into an OutputFormat enum. After that, the data is read through the
 * getters or the public fields.
 */
package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.GenieDefine.OutputFormat;
import jp.co.fenrovex.android.genie.GenieDefine.OutputFormatUtil;

/// <summary>
/// Output Image class
/// </summary>
public class OutputImage {

    //==============================================================================
    // Method
    //==============================================================================

    public OutputImage(  int              formatCode
                , int              width
                , int              height
                , int              bytesPerLine
                , int              depth
                , int              bitCount
                , int              startY
                , int             endY
    )
    {
        // Checks run in argument order and the first failing one picks the message. For example,
        // width 0 with height -1 reports Invalid outputImageWidth, even though both are wrong.
        if (OutputFormatUtil.containsValue(formatCode)) {
            if (width > 0) {
                if (height > 0) {
                    // Sizes must be strictly positive, so the smallest accepted image is 1 by 1
                    // with 1 byte per line, depth 1 and bit count 1.
                    if (bytesPerLine > 0) {
                        if (depth > 0) {
                            if (bitCount > 0) {
                                // Row positions may be zero, unlike the sizes above; startY 0 with
                                // endY 0 is accepted. Each row position is only checked to be
                                // non-negative, not compared with the other or with height.
                                if (startY >= 0) {
                                    if (endY >= 0) {
                                        this.outputImageFormat = OutputFormatUtil.enumOf(formatCode);
                                        this.outputImageWidth = width;
                                        this.outputImageHeight = height;
                                        this.outputImageBytesPerLine = bytesPerLine;
                                        this.outputImageDepth = depth;
                                        this.outputImageBitCount = bitCount;
                                        this.outputImageStartY = startY;
                                        this.outputImageEndY = endY;

                                    } else {
                                        throw new IllegalArgumentException("Invalid outputImageEndY");
                                    }
                                } else {
                                    throw new IllegalArgumentException("Invalid outputImageStartY");
                                }
                            } else {
                                throw new IllegalArgumentException("Invalid outputImageBitCount");
                            }
                        } else {
                            throw new IllegalArgumentException("Invalid outputImageDepth");
                        }
                    } else {
                        throw new IllegalArgumentException("Invalid outputImageBytesPerLine");
                    }
                } else {
                    throw new IllegalArgumentException("Invalid outputImageHeight");
                }
            } else {
                throw new IllegalArgumentException("Invalid outputImageWidth");
            }
        } else {
            // Reached when containsValue rejects the code. This check comes before any size check,
            // so an unknown format hides every other invalid value.
            throw new IllegalArgumentException("Invalid outputImageFormat");
        }
    }


    /**
     * Getters return the stored values as they are. Since the fields are public, the getters
     * reflect any later direct assignment to them.
     */
    public int getOutputImageBitCount()
    {
        return outputImageBitCount;
    }
    public int getOutputImageBytesPerLine()
    {
        return outputImageBytesPerLine;
    }
    public int getOutputImageDepth()
    {
        return outputImageDepth;
    }
    public int getOutputImageEndY()
    {
        return outputImageEndY;
    }
    public int getOutputImageHeight()
    {
        return outputImageHeight;
    }
    public OutputFormat getOutputFormat()
    {
        return outputImageFormat;
    }
    public int getOutputImageStartY()
    {
        return outputImageStartY;
    }
    public int getOutputImageWidth()
    {
        return outputImageWidth;
    }

    //==============================================================================
    // Data
    //==============================================================================
    public int outputImageWidth;
    public int outputImageHeight;
    public int outputImageBytesPerLine;
    public int outputImageDepth;
    public int outputImageBitCount;
    public int outputImageStartY;
    public int outputImageEndY;

    /**
     * Set from the numeric format code at construction and returned by getOutputFormat.
     */
    public OutputFormat   outputImageFormat;
}
