/*
 * Receives the PropertyLanguage that was picked from the property's languages.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;

public interface OnLanguageSelectedListener {
	void onLanguageSelected(PropertyLanguage language);
}
