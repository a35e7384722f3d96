/*
 * Resolves a Region from the stored locale's country by testing it against Country codes in order:
 * USA, then Japan, then the European list, and finally OTHER. isSupported reuses resolveRegion and
 * returns true for every region except OTHER.
 */
package app.printer.model;

import java.util.Locale;
import java.util.MissingResourceException;

public class RegionResolver {

    public Locale locale;

    public RegionResolver(Locale locale) {
        this.locale = locale;
    }

    public Region resolveRegion() {
        String localeCountry;
        // getISO3Country throws MissingResourceException when no three-letter code is known, so
        // the two-letter country is used instead; matchesCode accepts both forms.
        try {
            localeCountry = locale.getISO3Country();
        } catch (MissingResourceException e) {
            localeCountry = locale.getCountry();
        }

        // Example: Locale.FRANCE gives FRA, which fails the USA and JAPAN checks and matches
        // Country.FRA, so the result is EURO. An empty country matches nothing and yields OTHER.
        if (Country.USA.matchesCode(localeCountry)) {
            return Region.US;
        } else if (Country.JAPAN.matchesCode(localeCountry)) {
            return Region.JP;
        } else if (Country.UK.matchesCode(localeCountry)
                || Country.FRA.matchesCode(localeCountry)
                || Country.DEU.matchesCode(localeCountry)
                || Country.AUT.matchesCode(localeCountry)
                || Country.CHE.matchesCode(localeCountry)
                || Country.NLD.matchesCode(localeCountry)
                || Country.BEL.matchesCode(localeCountry)
                || Country.LUX.matchesCode(localeCountry)
                || Country.IRL.matchesCode(localeCountry)
                || Country.DNK.matchesCode(localeCountry)
                || Country.FIN.matchesCode(localeCountry)
                || Country.NOR.matchesCode(localeCountry)
                || Country.SWE.matchesCode(localeCountry)
                || Country.ITA.matchesCode(localeCountry)
                || Country.ESP.matchesCode(localeCountry)
                || Country.PRT.matchesCode(localeCountry)) {
            return Region.EURO;

        } else {
            return Region.OTHER;
        }
    }

    public boolean isSupported() {
        switch (resolveRegion()) {
            case US:
            case JP:
            case EURO: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
