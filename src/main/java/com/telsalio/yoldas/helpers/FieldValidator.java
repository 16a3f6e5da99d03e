package com.telsalio.yoldas.helpers;

import android.util.Patterns;

/**
 * Format checks for form fields.
 */
public class FieldValidator {

    /**
     * True when the text is an e-mail address; null or empty text is false.
     */
    public static boolean CheckEmailFormat(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
