/*
 * Holds a box given by its minimum and maximum X and Y corners. The constructor validates the
 * corners once, then stores them rounded to five decimal places. Width and height are computed on
 * demand from the stored fields.
 */
package jp.co.fenrovex.android.genie;

import java.math.BigDecimal;

/// <summary>
/// Media Inch Box class
/// </summary>

public class MediaInchBox {

    //==============================================================================
    // Method
    //==============================================================================

    public MediaInchBox(double minX, double minY, double maxX, double maxY)
    {
        // Checks run in the order minX, minY, maxX, maxY, and the first failure decides the
        // message. NaN fails every comparison, so a NaN in minX or maxX is reported as Invalid
        // minX, and maxX = Infinity is reported as Invalid maxX.
        if ((-Double.MAX_VALUE <= minX) && (minX < maxX)) {
            if ((-Double.MAX_VALUE <= minY) && (minY < maxY)) {
                if ((-Double.MAX_VALUE <= maxX) && (maxX <= Double.MAX_VALUE)) {
                    if ((-Double.MAX_VALUE <= maxY) && (maxY <= Double.MAX_VALUE)) {

                        // Rounding happens after the ordering checks, so close corners can become
                        // equal: minX 1.000001 and maxX 1.000004 both round to 1.0, giving width
                        // 0.
                        minX_ = getRoundTo6thDecimalPlaces(minX);
                        minY_ = getRoundTo6thDecimalPlaces(minY);
                        maxX_ = getRoundTo6thDecimalPlaces(maxX);
                        maxY_ = getRoundTo6thDecimalPlaces(maxY);

                    } else {
                        throw new IllegalArgumentException("Invalid maxY");
                    }
                } else {
                    throw new IllegalArgumentException("Invalid maxX");
                }
            } else {
                throw new IllegalArgumentException("Invalid minY");
            }
        } else {
            throw new IllegalArgumentException("Invalid minX");
        }
    }


    public double getHeight() {
        return maxY_ - minY_;
    }

    /**
     * For corners (0, 0) and (8.5, 11), this returns 8.5 and getHeight returns 11.
     */
    public double getWidth() {
        return maxX_ - minX_;
    }

    //==============================================================================
    // Local function
    //==============================================================================
    private double getRoundTo6thDecimalPlaces(double value)
    {
        BigDecimal bd = new BigDecimal(String.valueOf(value));
        // Keeps five decimal places, with ties rounded away from zero: 1.234565 becomes 1.23457
        // and -1.234565 becomes -1.23457.
        bd = bd.setScale(5, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }


    //==============================================================================
    // Data
    //==============================================================================
    public static final double DOUBLE_MAX = Double.MAX_VALUE;

    public double minX_;
    public double minY_;
    public double maxX_;
    public double maxY_;

}
