/*
 * Stores an array of status detail entries and a count that is set separately, with init leaving
 * the array null and the count at 65535.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

public class CLSSStatusDetailList {

    public CLSSStatusDetailListInfo[] statusDatailListInfo;  //!< ステータス詳細情報.
    public int listNum;  //!< ステータス詳細情報数.

    public CLSSStatusDetailList() {
        init();
    }

    public void init() {
        statusDatailListInfo = null;
        listNum = 65535;
    }

    public void set(CLSSStatusDetailListInfo[] list, int size) {

        try {
            if (list != null) {
                // The new array holds the same element references, so replacing slots in the
                // caller's array later does not change this one.
                statusDatailListInfo = new CLSSStatusDetailListInfo[list.length];
                for (int cnt = 0; cnt < list.length; cnt++) {
                    statusDatailListInfo[cnt] = list[cnt];
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            statusDatailListInfo = null;
        }

        // size is stored as given even when list was null, so listNum need not match the array
        // length.
        listNum = size;
    }

}
