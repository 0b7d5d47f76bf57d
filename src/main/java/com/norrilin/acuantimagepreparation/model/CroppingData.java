/*
 * Carries a single Bitmap in a public field, set directly or through the constructor.
 */
package com.norrilin.acuantimagepreparation.model;

import android.graphics.Bitmap;

public class CroppingData {

    public Bitmap image;

    public CroppingData()
    {

    }

    public CroppingData(Bitmap image)
    {
        this.image = image;
    }
}
