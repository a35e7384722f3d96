package printer.device;

/**
 * プリンターを検索する.
 */
public interface DeviceSearcher {

    /**
     * プリンターを検索する.
     *
     * @param pListener 検索結果リスナ
     * @return 結果コード
     */
    int startSearch(SearchListener pListener);

    /**
     * プリンター検索を中断する.
     *
     * @return 結果コード
     */
    int stopSearch();

    /**
     * 検索結果リスナ.
     */
    interface SearchListener {
        /**
         * プリンターが見つかった時に呼び出す.
         *
         * @param pPrinter 見つかったプリンター情報
         */
        void onDeviceFound(DeviceInfo pPrinter);

        /**
         * プリンター検索を中断した
         *
         * @param pErrorCd 検索エラーコード
         */
        void onSearchError(int pErrorCd);
    }
}
