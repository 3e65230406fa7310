package com.fennovel.map;

import java.util.Locale;

/**
 * Stand-in for the maker's map library (com.fennovel.map, not served): helpers the app calls.
 */
public class AppUtil {

    /** The system language with its country, e.g. "en_US", or the language alone when there is none. */
    public static String getLanguageCountry() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
