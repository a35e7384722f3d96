/*
 * Mutable holder for scan parameters; by default the scales are zero, mode is "point" and the size
 * is 600 by 600.
 */
package app.model;

public class ScanParams {
    public String label = null;
    public double scaleX = 0;
    public double scaleY = 0;
    public String mode = "point";
    public int width = 600;
    public int height = 600;
}
