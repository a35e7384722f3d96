/*
 * Pairs a data byte array with a parameter byte array. The constructor and setters store the given
 * references without copying, so later changes to those arrays show through the getters.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

public class CipherData {

    public byte[] mData;
    public byte[] mParams;

    public CipherData(byte[] data,byte[] params) {
        mData = data;
        mParams = params;
    }

    public byte[] getData(){
        return mData;
    }
    public byte[] getParams(){
        return mParams;
    }

    public void setData(byte[] data){
        mData = data;
    }
    public void setParams(byte[] params){
        mParams = params;
    }
}
