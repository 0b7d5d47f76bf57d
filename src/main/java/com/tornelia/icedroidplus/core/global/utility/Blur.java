/*
 * Cheap blur for background images: pixels are box-averaged at a quarter of the size, then scaled
 * back up.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Background blur: the image is scaled down, box-blurred twice each way, and scaled back up.
 */
public class Blur {

    private static final int SCALE = 4;
    private static final int RADIUS = 6;

    public static Bitmap fastblur(Context context, Bitmap source) {
        // Math.max keeps tiny images valid; a 3x10 source gives a 1x2 working bitmap instead of a
        // zero-width one.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // For 1080x1920 that is 270x480, so 129600 ints per array.
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            // The first call blurs rows from pixels into buffer, and the second blurs columns back
            // into pixels, so after each pass the result is in pixels again. Repeating the box
            // blur smooths it towards a bell-shaped falloff.
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: lines are
     * `lineStride` apart and pixels within a line are `step` apart.
     */
    private static void boxBlur(int[] in, int[] out, int lineLength, int lines, int step, int lineStride) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStride;
            for (int i = 0; i < lineLength; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so count is 7 for the first pixel and 13 for
                // interior ones.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(lineLength - 1, i + RADIUS); k++) {
                    int pixel = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 instead of extending its sign.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
