/*
 * Static form checks that take an EditText or a string and answer with a boolean.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks of the text that guests type into forms.
 */
public class IceValidator {

    public static boolean isFieldEmpty(EditText field) {
        // Trimming makes a field of only spaces count as empty.
        return field.getText().toString().trim().isEmpty();
    }

    public static boolean isEmailValid(EditText field) {
        return isEmailValid(field.getText().toString());
    }

    public static boolean isEmailValid(String email) {
        // Null is invalid; leading and trailing spaces are ignored before matching.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isPhoneNumberValid(EditText field) {
        // Patterns.PHONE is lenient, accepting digits with spaces, dashes, brackets and a leading
        // plus.
        return Patterns.PHONE.matcher(field.getText().toString().trim()).matches();
    }
}
