package de.bridazo.v2.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Loading, scaling, encoding and shaping of the report's photos.
 */
public class BitmapUtils {

    /**
     * Longest side of an uploaded photo in pixels.
     */
    private static final int UPLOAD_SIZE = 1280;

    /**
     * Reads the image file at path, scales it down and returns it as Base64 of a JPEG, or null
     * when the file can't be read.
     */
    public static String compressImage(String path) {
        Bitmap bitmap = decodeScaled(path, UPLOAD_SIZE);
        if (bitmap == null)
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes a string from compressImage back to a Bitmap; null when it holds no image.
     */
    public static Bitmap StringToBitMap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Loads an image file scaled to the screen's width.
     */
    public static Bitmap pathToBitmap(Context context, String path) throws IOException {
        Bitmap bitmap = decodeScaled(path, context.getResources().getDisplayMetrics().widthPixels);
        if (bitmap == null)
            throw new IOException("Cannot read image " + path);
        return bitmap;
    }

    /**
     * Halves the image while its longest side exceeds maxSize; null when it can't be decoded.
     */
    private static Bitmap decodeScaled(String path, int maxSize) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a w x h copy of bitmap with its corners rounded by radius (dp), except the corners
     * flagged square.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int radius, int w, int h,
                                                boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, w, h);
        float r = radius * context.getResources().getDisplayMetrics().density;

        // The mask: a rounded rectangle, with the square corners filled in again.
        canvas.drawRoundRect(rect, r, r, paint);
        if (squareTL)
            canvas.drawRect(0, 0, w / 2f, h / 2f, paint);
        if (squareTR)
            canvas.drawRect(w / 2f, 0, w, h / 2f, paint);
        if (squareBL)
            canvas.drawRect(0, h / 2f, w / 2f, h, paint);
        if (squareBR)
            canvas.drawRect(w / 2f, h / 2f, w, h, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return output;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
