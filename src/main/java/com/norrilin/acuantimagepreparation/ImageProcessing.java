/*
 * Wraps a native card-processing object, ZMiniCard, in static helpers that locate a document or
 * MRZ region in a bitmap, crop and resize it, and score its sharpness, glare and moire. Every
 * helper creates its own ZMiniCard and releases it in a finally block, so no native state is
 * shared between calls. Detection and cropping report failures through an Image whose error field
 * is set (-7 for a failed crop, -8 for running out of memory, -21 for low resolution) instead of
 * throwing. The scoring, threshold, resize and version helpers return -1, "-1" or null on failure.
 */
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

import com.norrilin.acuantcommon.helper.CardDetectorHelper;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.model.CroppingData;

import kotlin.Pair;

class ImageProcessing {
    /**
     * Default minimum: crop() checks against 300 for DataCapture for that call only, and every
     * other detect or crop checks against this value.
     */
    private static int minimumDPI = 600;
    /**
     * Long-side crop lengths in pixels: the large one for any card type other than id, the small
     * one for id. Either one, divided by its DPI divisor in calculateDPI, yields exactly 600.
     */
    private static final int LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH = 2952;
    private static final int SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH = 2024;

    /**
     * Catching OutOfMemoryError as well as Exception lets a failed threshold return null instead
     * of ending the caller.
     */
    static Bitmap threshold(Bitmap image) {
        ZMiniCard localCard = null;
        try {
            //Static Library Init
            localCard = new ZMiniCard();
            //Threshold image
            return localCard.threshold(image);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (localCard != null)
                localCard.release();
        }
    }

    static Image detectMrz(CroppingData croppingData) {
        ZMiniCard localCard = null;
        Image croppingOutput = new Image();
        try {
            //Static Library Init
            localCard = new ZMiniCard();

            //Detect MRZ region
            boolean success = false;
            // A result code of 1 is the only value treated as a found MRZ. When it is found, the
            // region's corner points are taken from the same ZMiniCard instance, so they must be
            // read before release.
            int resultCode = localCard.detectMrz(croppingData.image);
            if (resultCode == 1) {
                croppingOutput.points = localCard.getDocumentRegion();
                croppingOutput.isPassport = true;
                success = true;
            }

            // On failure the returned Image carries error -7 and no points, so callers must check
            // error before reading points.
            if (!success) {
                croppingOutput.error = new Error(-7);
                croppingOutput.error.errorDescription = "Could not crop image";
                return croppingOutput;
            }
            int max = 0;
            for (int i = 1; i < croppingOutput.points.length; i++) {
                int diff = Math.abs(croppingOutput.points[i - 1].x-croppingOutput.points[i].x);
                if (diff > max)
                    max = diff;
                diff = Math.abs(croppingOutput.points[i-1].y-croppingOutput.points[i].y);
                if (diff > max)
                    max = diff;
            }
        } catch (OutOfMemoryError oom) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-8);
            croppingOutput.error.errorDescription = oom.getMessage();
        } catch (Exception e) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-7);
            croppingOutput.error.errorDescription = e.getMessage();
        } finally {
            if (localCard != null)
                localCard.release();
        }
        return croppingOutput;
    }

    /**
     * Expects the Image produced by detectMrz and fills in its image field. The crop runs only
     * when exactly four corner points are present; otherwise the Image comes back unchanged, with
     * image still null and no error added.
     */
    static Image cropMrz(CroppingData croppingData, Image croppingOutput) {
        ZMiniCard localCard = null;

        try {
            //Static Library Init
            localCard = new ZMiniCard();

            //Crop image
            if (croppingOutput.points != null && croppingOutput.points.length == 4)
                croppingOutput.image = localCard.cropDocument(croppingData.image, croppingOutput.points, 1320);
        } catch (OutOfMemoryError oom) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-8);
            croppingOutput.error.errorDescription = oom.getMessage();
        } catch (Exception e) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-7);
            croppingOutput.error.errorDescription = e.getMessage();
        } finally {
            if (localCard != null)
                localCard.release();
        }
        return croppingOutput;
    }

    /**
     * Locates a document without cropping it. Unlike crop, a result code of 1 counts as success
     * only when the card type is not none, so an unclassified region becomes error -7.
     */
    static Image detect (CroppingData croppingData){
        ZMiniCard localCard = null;
        Image croppingOutput = new Image();

        try {
            ZMiniCard.CardType type = ZMiniCard.CardType.none;

            //Static Library Init
            localCard = new ZMiniCard();

            //Detect document
            boolean success = false;
            int resultCode = localCard.detectDocumentLight(croppingData.image);
            if (resultCode == 1) {
                croppingOutput.points = localCard.getDocumentRegion();
                type = localCard.getCardType();
                if (type != ZMiniCard.CardType.none)
                    success = true;
            }

            if (!success) {
                croppingOutput.error = new Error(-7, "Could not crop image");
                return croppingOutput;
            }


            //Calculate dpi and aspect ratio from the detected region
            Size size = getSize(croppingOutput.points);
            // DPI and aspect ratio come from the average side lengths of the detected
            // quadrilateral, not from a cropped bitmap, so this is an estimate taken on the
            // full-resolution input.
            croppingOutput.dpi = calculateDPI(size.getWidth(), size.getHeight(), type);
            croppingOutput.aspectRatio = CardDetectorHelper.caculateAspectRatio(size.getWidth(),size.getHeight());
            croppingOutput.isCorrectAspectRatio = isCorrectAspectRatio(croppingOutput.aspectRatio,type);
            croppingOutput.isPassport = (type == ZMiniCard.CardType.passport);
            // A low DPI only attaches error -21; points, dpi, aspect ratio and passport flag are
            // still filled in, so a caller can show the region while rejecting the capture.
            if (croppingOutput.dpi < minimumDPI) {
                croppingOutput.error = new Error(-21, "Low resolution image");
            }
        } catch (OutOfMemoryError oom) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-8, "Ran out of memory");
            croppingOutput.error.errorDescription = oom.getMessage();
        } catch (Exception e) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-7, "Could not crop image");
            croppingOutput.error.errorDescription = e.getMessage();
        } finally {
            if (localCard != null)
                localCard.release();
        }
        return croppingOutput;
    }

    /**
     * Detects, crops and grades a document. DataCapture mode lowers the DPI bar to 300 for this
     * call only; every other mode uses minimumDPI.
     */
    static Image crop(CroppingData croppingData, ProcessingMode mode){
        ZMiniCard localCard = null;
        int requiredDPI = (mode == ProcessingMode.DataCapture) ? 300 : minimumDPI;

        Image croppingOutput = new Image();
        try {
            // The type defaults to id, but a successful detection overwrites it with getCardType.
            // A type of none is accepted here and then takes the large-document branch in
            // getTargetWidth.
            ZMiniCard.CardType type = ZMiniCard.CardType.id;

            //Static Library Init
            localCard = new ZMiniCard();

            //Crop image
            boolean success = false;
            int resultCode = localCard.detectDocumentLight(croppingData.image);
            if (resultCode == 1) {
                croppingOutput.points = localCard.getDocumentRegion();
                type = localCard.getCardType();
                success = true;
            }

            if (!success) {
                croppingOutput.error = new Error(-7, "Could not crop image");
                return croppingOutput;
            }

            //get proper size
            int targetWidth = getTargetWidth(type, localCard.getTargetWidth(), localCard.getTargetHeight());

            Bitmap cropped = localCard.cropDocument(croppingData.image, croppingOutput.points, targetWidth);
            int width = cropped.getWidth();
            int height = cropped.getHeight();
            if (type == ZMiniCard.CardType.passport) {
                croppingOutput.isPassport = true;
            }
            // Here DPI comes from the cropped bitmap's real size. For example, an id crop 2024
            // pixels long gives 2024 / 3.37 = 600.59, which truncates to 600 and passes both the
            // 300 and the 600 thresholds.
            croppingOutput.dpi = calculateDPI(width, height, type);
            croppingOutput.image = cropped;
            croppingOutput.aspectRatio = CardDetectorHelper.caculateAspectRatio(croppingOutput.image.getWidth(),croppingOutput.image.getHeight());
            croppingOutput.isCorrectAspectRatio = isCorrectAspectRatio(croppingOutput.aspectRatio,type);
            croppingOutput.isPassport = (type == ZMiniCard.CardType.passport);
            if (croppingOutput.dpi < requiredDPI) {
                croppingOutput.error = new Error(-21, "Low resolution image");
            }
        } catch (OutOfMemoryError oom) {
            // The catch blocks recycle any bitmap already stored so a failed crop frees its
            // pixels. The Image is still returned, with its error set.
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-8, "Ran out of memory");
            croppingOutput.error.errorDescription = oom.getMessage();
        } catch (Exception e) {
            if (croppingOutput.image != null) {
                croppingOutput.image.recycle();
            }
            croppingOutput.error = new Error(-7, "Could not crop image");
            croppingOutput.error.errorDescription = e.getMessage();
        } finally {
            if (localCard != null)
                localCard.release();
        }
        return croppingOutput;
    }

    /**
     * Times crop with wall-clock milliseconds. The measured time includes creating and releasing
     * the native object.
     */
    static Pair<Image,Long> cropDetailed(CroppingData croppingData, ProcessingMode mode) {
        long start = System.currentTimeMillis();
        Image croppingOutput = crop(croppingData,mode);
        long time = System.currentTimeMillis() - start;
        return new Pair<>(croppingOutput,time);
    }

    /**
     * Returns a width for cropDocument. For a landscape target it is the fixed long-side length.
     * For a portrait target it is scaled by width over height so the height becomes the long side:
     * an id target of 800 by 1000 gives 2024 * 0.8 = 1619.2, truncated to 1619. Equal width and
     * height also take the scaled branch, which gives the full long-side length.
     */
    private static int getTargetWidth(ZMiniCard.CardType type, int targetWidth, int targetHeight) {
        if (type != ZMiniCard.CardType.id) {
            if (targetWidth > targetHeight)
                return LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH;
            return (int) (LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH * (targetWidth / (float) targetHeight));
        } else {
            if (targetWidth > targetHeight)
                return SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH;
            return (int) (SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH * (targetWidth / (float) targetHeight));
        }
    }

    static Pair<Integer,Long> sharpnessScoreDetailed(Bitmap image) {
        long start = System.currentTimeMillis();
        int score = sharpnessScore(image);
        long time = System.currentTimeMillis() - start;
        return new Pair<>(score,time);
    }

    /**
     * Returns the native float score multiplied by 100 and truncated toward zero, so 0.857 becomes
     * 85. It returns -1 for a null image or any Exception. An OutOfMemoryError is not caught here
     * and reaches the caller.
     */
    static int sharpnessScore(Bitmap image) {
        if (image == null)
            return -1;
        ZMiniCard norrilinCore = null;
        try {
            norrilinCore = new ZMiniCard();
            float score = norrilinCore.sharpness(image);
            return (int) (score * 100);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (norrilinCore != null)
                norrilinCore.release();
        }
        return -1;//Unexpected Error
    }

    static Pair<Integer,Long> glareScoreDetailed(Bitmap image) {
        long start = System.currentTimeMillis();
        int score = glareScore(image);
        long time = System.currentTimeMillis() - start;
        return new Pair<>(score,time);
    }

    static Pair<Pair<Integer,Integer>,Long> moireScoreDetailed(Bitmap image) {
        long start = System.currentTimeMillis();
        Pair<Integer,Integer> score = moireScore(image);
        long time = System.currentTimeMillis() - start;
        return new Pair<>(score,time);
    }

    /**
     * Returns the native pair unchanged, or (-1, -1) when the image is null or the native call
     * throws an Exception.
     */
    static Pair<Integer,Integer> moireScore(Bitmap image) {
        if (image == null)
            return new Pair<>(-1,-1);
        Pair<Integer,Integer> moire = new Pair<>(-1,-1);
        ZMiniCard norrilinCore = null;
        try {
            norrilinCore = new ZMiniCard();
            moire = norrilinCore.moire(image);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (norrilinCore != null)
                norrilinCore.release();
        }
        return moire;
    }

    /**
     * Scales the score the same way as sharpnessScore and uses the same -1 convention for a null
     * image or a failure.
     */
    static int glareScore(Bitmap image) {
        if (image == null)
            return -1;
        ZMiniCard norrilinCore = null;
        try {
            norrilinCore = new ZMiniCard();
            float score = norrilinCore.glare(image);
            return (int) (score * 100);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (norrilinCore != null)
                norrilinCore.release();
        }
        return -1;//Unexpected Error
    }

    /**
     * On success the new bitmap is returned and the source is left alone. On an Exception the
     * source is recycled and null is returned, so the caller must not use the source afterward
     * either way.
     */
    static Bitmap resize(Bitmap image, int targetWidth) {
        ZMiniCard norrilinCore = null;
        try {
            norrilinCore = new ZMiniCard();
            return norrilinCore.resize(image, targetWidth);
        } catch (Exception ignored) {
            // the source bitmap is only recycled when resizing fails
            if (image != null)
                image.recycle();
        } finally {
            if (norrilinCore != null)
                norrilinCore.release();
        }
        return null;
    }

    /**
     * Returns "-1" when the native object cannot be created or queried. The empty catch falls
     * through to that return.
     */
    static String getCvmlVersion() {
        ZMiniCard norrilinCore = null;
        try {
            norrilinCore = new ZMiniCard();
            return norrilinCore.getCvmlVersion();
        } catch (Exception e) {

        } finally {
            if (norrilinCore != null)
                norrilinCore.release();
        }
        return "-1";
    }

    /**
     * Assumes the points run around the quadrilateral in order, so s1 and s3 are opposite sides,
     * as are s2 and s4. For example, (0,0), (300,0), (300,200), (0,200) gives w = 300 and h = 200.
     * The long side is always returned as the width. Null input or any count other than four
     * yields 0 by 0, which makes the DPI 0.
     */
    private static Size getSize(Point[] points) {
        if (points != null && points.length == 4) {
            int s1 = getDistance(points[0], points[1]);
            int s2 = getDistance(points[1], points[2]);
            int s3 = getDistance(points[2], points[3]);
            int s4 = getDistance(points[3], points[0]);

            int w = (s1 + s3) / 2;
            int h = (s2 + s4) / 2;
            if (w > h)
                return new Size(w, h);
            else
                return new Size(h, w);
        } else {
            return new Size(0, 0);
        }
    }

    /**
     * Euclidean distance truncated to whole pixels. The double casts keep the subtraction and
     * squaring from overflowing int.
     */
    private static int getDistance(Point a, Point b) {
        return (int) Math.sqrt(Math.pow((double) a.x - b.x, 2) + Math.pow((double) a.y - b.y, 2));
    }

    /**
     * Divides the longer side by a fixed per-type divisor, 4.92 for passports and 3.37 for
     * everything else, and truncates the result. A passport 2952 pixels long gives exactly 600.
     */
    private static int calculateDPI(int width, int height, ZMiniCard.CardType type) {
        double length = Math.max(width, height);
        if (type == ZMiniCard.CardType.passport) {
            return (int) (length / 4.92);
        }
        return (int) (length / 3.37);
    }

    /**
     * The card type is not consulted. Every type is judged against the same inclusive range, so a
     * ratio of 1.25 or 1.75 passes and 1.8 fails.
     */
    private static boolean isCorrectAspectRatio(float aspectRatio, ZMiniCard.CardType type) {
        return (aspectRatio >= 1.25 && aspectRatio <= 1.75);
    }
}
