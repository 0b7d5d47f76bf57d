/*
 * Settings helpers: passcode hashing, and a pass-through for values that may arrive encrypted.
 */
package com.tornelia.icedroidplus.core.global.utility

import java.security.MessageDigest

/**
 * Hash of a hidden-settings passcode, as lower-case hex SHA-256, the form in which passcodes are
 * configured (the remote settings' passcode and R.string.passcode_hash). Null for a null input.
 */
fun getIceHash(value: String?): String? {
    if (value == null) {
        return null
    }
    // Each of the 32 digest bytes becomes two hex digits, so the result is always 64 characters; a
    // negative byte prints as unsigned, so -1 gives "ff".
    return MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}

/**
 * A settings value that the property may send encrypted. Decryption is not part of this build:
 * the value is used as the settings give it, and null as "".
 */
fun decodeSettingsString(value: String?): String = value.orEmpty()
