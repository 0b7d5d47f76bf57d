/*
 * One-method callback that receives a Bitmap when a blur is reported complete.
 */
package com.tornelia.icedroidplus.core.global.listeners;

import android.graphics.Bitmap;

public interface OnBlurCompleteListener {
	void blurComplete(Bitmap bitmap);
}
