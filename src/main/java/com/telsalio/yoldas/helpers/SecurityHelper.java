/*
 * Compares two passwords and turns a password into its MD5 digest as a hex string.
 */
package com.telsalio.yoldas.helpers;

import android.util.Log;

import java.security.MessageDigest;

public class SecurityHelper {

    public static boolean CheckIfGivenPasswordsAreEqual(String password1, String password2){

        boolean _result = false;

        // The comparison is exact and case-sensitive. A null first argument throws
        // NullPointerException.
        if(password1.equals(password2)){
            _result = true;
        }

        return _result;
    }

    public static String MD5HashPassword(String password){
        String _result = "";

        try{
            StringBuffer _hexString;

            MessageDigest _messageDigest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the hash of a non-ASCII password
            // depends on that charset.
            _messageDigest.update(password.getBytes());

            byte[] _messageDigestByteArray = _messageDigest.digest();

            _hexString = new StringBuffer();

            for (byte aMessageDigestByteArray : _messageDigestByteArray) {
                // Masking with 0xFF maps the signed byte to 0..255, and the loop pads to two
                // digits. For example, byte 0x0A gives "a", which becomes "0a". The result is 32
                // lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigestByteArray);

                while (h.length() < 2) {
                    h = "0" + h;
                }

                _hexString.append(h);
            }

            _result = _hexString.toString();

        }
        catch(Exception ex){
            // log error if any!
            Log.e(AppConstants.APP_NAME, String.valueOf(ex.getMessage()));
        }

        // If hashing fails, the empty string is returned.
        return _result;
    }
}
