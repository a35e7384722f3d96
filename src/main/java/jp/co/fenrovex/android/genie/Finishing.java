/*
 * Pairs a 180-degree rotation choice with a reverse flag.
 */
package jp.co.fenrovex.android.genie;

/** Finishing設定クラス */

public class Finishing {

    /**
     * Stays null when built with the no-argument constructor; the two-argument constructor rejects
     * null.
     */
    public GenieDefine.OutputRotation180 outputRotation180_ = null ;
    public boolean reverse_ = false ;

    public Finishing(){}

    public Finishing(GenieDefine.OutputRotation180 outputRotation180, boolean reverse){
        if(outputRotation180 == null){
            throw new IllegalArgumentException("Invalid output rotation 180");
        }
        outputRotation180_ = outputRotation180;
        reverse_ = reverse;
    }

    public GenieDefine.OutputRotation180 getOutputRotation180(){ return outputRotation180_; };

    public boolean isReverse(){ return reverse_; };
}
