package app.printer.support.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class to store list of job attributes.
 */
public final class JobAttributes {

    /**
     * ID_TO_NAME holds the exact inverse of this map, so any added or changed entry has to go into
     * both. IDs run from 1 to 17 with 10 unused. An ID of 0 or below would be read as unknown by
     * getAttributeId and hasAttributeId.
     */
    @NonNull
    public static final HashMap<String, Integer> NAME_TO_ID = new HashMap<String, Integer>() {{
        put("JobExecMode", 8);
        put("DocumentName", 2);
        put("UserBox", 4);
        put("PageSize", 1);
        put("Copies", 3);
        put("InputSlot", 7);
        put("ColorMode", 6);
        put("Duplex", 9);
        put("Staple", 5);
        put("JobAccountID", 11);
        put("JobAccountPassword", 12);
        put("AuthenticateWhenPrint", 13);
        put("SecuredPassword", 14);
        put("StapleLocation", 15);
        put("UserManagement", 16);
        put("UserAuthenticationPassword", 17);
    }};

    @NonNull
    public static final HashMap<Integer, String> ID_TO_NAME = new HashMap<Integer, String>() {{
        put(8, "JobExecMode");
        put(2, "DocumentName");
        put(4, "UserBox");
        put(1, "PageSize");
        put(3, "Copies");
        put(7, "InputSlot");
        put(6, "ColorMode");
        put(9, "Duplex");
        put(5, "Staple");
        put(11, "JobAccountID");
        put(12, "JobAccountPassword");
        put(13, "AuthenticateWhenPrint");
        put(14, "SecuredPassword");
        put(15, "StapleLocation");
        put(16, "UserManagement");
        put(17, "UserAuthenticationPassword");
    }};

    /** Document attributes. */
    @NonNull
    public static final List<String> DOCUMENT_ATTRIBUTES = Arrays.asList("DocumentName", "UserBox",
            "Copies", "UserName", "PrintRangeFrom", "PrintRangeTo", "JobAccountID",
            "JobAccountPassword", "SecuredPassword", "UserAuthenticationPassword", "DomainName");

    static {
        Arrays.asList("UserBox", "Copies", "PrintRangeFrom", "PrintRangeTo");
    }

    /**
     * Checks if specified attribute is in the list of document attributes.
     *
     * @param name attribute name to check.
     * @return {@code true} if attribute is in the list of document attributes and
     * {@code false} otherwise.
     */
    public static boolean isDocumentAttribute(@Nullable final String name) {
        // Matching is exact and case-sensitive. Some names in this list, such as UserName,
        // DomainName and PrintRangeFrom, have no ID in NAME_TO_ID.
        return name != null && DOCUMENT_ATTRIBUTES.contains(name);
    }

    /**
     * Checks if specified attribute has an identifier.
     *
     * @param name attribute name to check.
     * @return {@code true} if specified attribute has an identifier and
     * {@code false} otherwise.
     */
    public static boolean hasAttributeId(@Nullable final String name) {
        // Unknown names and null both give false.
        return getAttributeId(name) > 0;
    }

    /**
     * Returns identifier of specified attribute.
     *
     * @param attrName attribute name to look up.
     * @return identifier of specified attribute or {@code 0} if unknown.
     */
    public static int getAttributeId(@Nullable final String attrName) {
        // Null and unknown names both give 0. For example, "Copies" gives 3 and "copies" gives 0.
        if (attrName != null) {
            final Integer id = NAME_TO_ID.get(attrName);
            return id != null ? id : 0;
        }
        return 0;
    }
}
