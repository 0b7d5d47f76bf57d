// Stand-in of the ID SDK's image result (the SDK is not served by any registry).
package com.norrilin.acuantcommon.model;

import android.graphics.Bitmap;
import android.graphics.Point;

public class Image {
    public Bitmap image;
    public Point[] points;
    public boolean isPassport;
    public Error error;
    public int dpi;
    public float aspectRatio;
    public boolean isCorrectAspectRatio;
}
