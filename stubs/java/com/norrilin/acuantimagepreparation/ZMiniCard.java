// Stand-in of the ID SDK's native image library (a device library no registry serves): the whole
// picture is taken as the document, and sharpness and glare are measured on its pixels.
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import kotlin.Pair;

public class ZMiniCard {

    public enum CardType { none, id, passport }

    private Point[] region;
    private CardType cardType = CardType.none;

    public void release() {
    }

    /** Black and white at mid grey. */
    public Bitmap threshold(Bitmap image) {
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                out.setPixel(x, y, luminance(out.getPixel(x, y)) > 127 ? Color.WHITE : Color.BLACK);
            }
        }
        return out;
    }

    /** Finds the document: here always the whole picture. 1 when one is found. */
    public int detectDocumentLight(Bitmap image) {
        region = new Point[]{new Point(0, 0), new Point(image.getWidth(), 0),
                new Point(image.getWidth(), image.getHeight()), new Point(0, image.getHeight())};
        float ratio = (float) Math.max(image.getWidth(), image.getHeight()) / Math.max(1, Math.min(image.getWidth(), image.getHeight()));
        cardType = ratio < 1.45f ? CardType.passport : CardType.id;
        return 1;
    }

    public int detectMrz(Bitmap image) {
        detectDocumentLight(image);
        cardType = CardType.passport;
        return 1;
    }

    public Point[] getDocumentRegion() {
        return region;
    }

    public CardType getCardType() {
        return cardType;
    }

    public Bitmap cropDocument(Bitmap image, Point[] points, int targetWidth) {
        return resize(image, targetWidth);
    }

    public int getTargetWidth() {
        return 2024;
    }

    public int getTargetHeight() {
        return 1276;
    }

    /** Mean absolute difference of neighbouring pixels, 0 (flat) to 1. */
    public float sharpness(Bitmap image) {
        long sum = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 1; x < image.getWidth(); x += 2) {
                sum += Math.abs(luminance(image.getPixel(x, y)) - luminance(image.getPixel(x - 1, y)));
                count++;
            }
        }
        return count == 0 ? 0f : Math.min(1f, sum / (float) count / 32f);
    }

    /** 1 less the share of nearly white pixels, so a picture without glare scores 1. */
    public float glare(Bitmap image) {
        int bright = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                if (luminance(image.getPixel(x, y)) > 250) {
                    bright++;
                }
                count++;
            }
        }
        return count == 0 ? 0f : 1f - bright / (float) count;
    }

    /** No moire is measured: a normalized score of 100 and a raw score of 0. */
    public Pair<Integer, Integer> moire(Bitmap image) {
        return new Pair<>(100, 0);
    }

    public Bitmap resize(Bitmap image, int targetWidth) {
        int height = Math.max(1, Math.round(image.getHeight() * (targetWidth / (float) image.getWidth())));
        return Bitmap.createScaledBitmap(image, targetWidth, height, true);
    }

    public String getCvmlVersion() {
        return "stand-in";
    }

    private static int luminance(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
