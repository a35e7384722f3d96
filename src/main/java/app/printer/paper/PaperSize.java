package app.printer.paper;

/**
 * 용지 크기 타입 정의.
 */
public enum PaperSize {
    AUTO(0),

    AB(1),

    /** 레터판(미국) */
    LETTER(2);

    /**
     * Int code for each size; here it matches declaration order, 0 to 2.
     */
    public final int value;

    PaperSize(int value) {
        this.value = value;
    }
}
