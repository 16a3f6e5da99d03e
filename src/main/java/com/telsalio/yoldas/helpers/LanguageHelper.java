/*
 * Returns the device language code. It is read once from the default locale and then cached, so
 * later locale changes are not seen.
 */
package com.telsalio.yoldas.helpers;

import java.util.Locale;

public class LanguageHelper {

    private static String _languageCode = null;

    public static String GetLanguageCode() {

        if (_languageCode == null) {
            _languageCode = Locale.getDefault().getLanguage();
        }

        return _languageCode;
    }
}
