package app.domain.printsettings.model;

/**
 * The paper one cassette (input bin) of the printer holds, with its display names.
 */
public class CassetteInformationItem {
    public String paperTypeName;

    public String paperSizeName;

    public int paperTypeId;

    public int paperSizeId;

    public int confirmMedia;

    public CassetteInformationItem(String paperTypeName, String paperSizeName, int paperTypeId, int paperSizeId,
                                   int confirm) {
        this.paperTypeName = paperTypeName;
        this.paperSizeName = paperSizeName;
        this.paperTypeId = paperTypeId;
        this.paperSizeId = paperSizeId;
        this.confirmMedia = confirm;
    }
}
