/*
 * Pairs the bin-keyed cassette map with display names in the same positional order. getMediaTypeAt
 * turns a list position into a map key with keyAt and returns the paper type ID of that entry.
 */
package app.domain.printsettings.model;

import androidx.collection.SparseArrayCompat;

import java.util.List;

public class PaperMediaList {
    public SparseArrayCompat<CassetteInformationItem> paperMediaMap;
    public List<String> displayNames;

    public PaperMediaList(SparseArrayCompat<CassetteInformationItem> paperMediaMap,
                          List<String> displayNames) {
        this.paperMediaMap = paperMediaMap;
        this.displayNames = displayNames;
    }

    public int getMediaTypeAt(int paperSelectedIndex) {
        int paperMediaIndex = this.paperMediaMap.keyAt(paperSelectedIndex);
        return this.paperMediaMap.get(paperMediaIndex).paperTypeId;
    }
}
