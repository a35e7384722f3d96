package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * This class holds the image processing values the printer offers; {65535} when none.
 */
public class CLSSImageProcess {
    public int[] imagecorrection = {65535};
    public int[] sharpness = {65535};
}
