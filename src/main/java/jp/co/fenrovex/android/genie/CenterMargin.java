/*
 * Holds non-negative x and y margins; for job version 2 one of them can be zeroed according to the
 * output orientation.
 */
package jp.co.fenrovex.android.genie;

/** 穴開け辺指定幅クラス */
public class CenterMargin {

    /** Doubleの最大値 */
    public static final double DOUBLE_MAX = Double.MAX_VALUE;

    public double x_;
    public double y_;

    /**
     * NaN, negative and infinite values all fail the range test and throw.
     */
    public CenterMargin(double x, double y) {
        if(!(0 <= x && x <= DOUBLE_MAX)) {
            throw new IllegalArgumentException("Invalid x");
        }
        if(!(0 <= y && y <= DOUBLE_MAX)) {
            throw new IllegalArgumentException("Invalid y");
        }
        x_ = x;
        y_ = y;
    }

    /**
     * Only version 2 changes anything: portrait clears x, landscape clears y, and any other case
     * leaves both values as they are.
     */
    public void ResetCenterMargin(int jobVersion, GenieDefine.OutputOrientation orientation){

        if(jobVersion == 2){
            if(orientation == GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT){
                x_ = 0.0;
            } else if(orientation == GenieDefine.OutputOrientation.ORIENTATION_LANDSCAPE){
                y_ = 0.0;
            }
        }
    }

    public double getCenterMarginX(){ return x_; };

    public double getCenterMarginY(){ return y_; };
}
