/*
 * Downloads images from a URL and tints ImageButtons to show whether they are enabled. Both
 * download methods read through fetch, which opens the address with URL.getContent and casts the
 * content to an InputStream. Each closes that stream in a finally block, prints the stack trace
 * and returns null when the address is malformed or reading fails. The three-argument
 * getImageBitmap decodes at full size first and then rescales. The four color constants are ARGB
 * values, and setImageButtonEnabled applies the two white ones as SRC_IN tints.
 */
package oiz.labs.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("SameParameterValue")
public class ImageHelper {
    public static final int DISABLED_COLOR_WHITE = Color.argb(77, 255, 255, 255);
    public static final int ENABLED_COLOR_WHITE = Color.argb(255, 255, 255, 255);
    public static final int ENABLED_COLOR_BLACK = Color.argb(89, 0, 0, 0);
    public static final int DISABLED_COLOR_BLACK = Color.argb(42, 0, 0, 0);

    private ImageHelper() {
    }

    public static Drawable getImage(String url, String name) {
        try {
            InputStream is = (InputStream) fetch(url);
            try {
                return Drawable.createFromStream(is, name);
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getImageBitmap(String url) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes every pixel, with no subsampling, so the bitmap keeps the
            // source's full resolution.
            options.inSampleSize = 1;
            InputStream is = (InputStream) fetch(url);
            try {
                result = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    public static Bitmap getImageBitmap(String url, int maxWidth, int maxHeight) {
        // A null from a failed download is returned unchanged, because the scaling block is
        // skipped.
        Bitmap myBitmap = getImageBitmap(url);
        if (myBitmap != null) {
            int width = myBitmap.getWidth();
            int height = myBitmap.getHeight();
            // The scale is the smaller of the two, so both sides fit. For example, 800x600 with
            // max 400x200 gives ratio 1/3 and 267x200. Smaller images get enlarged.
            float ratio = Math.min(maxWidth * 1f / width, maxHeight * 1f / height);
            // Each side is rounded on its own, so the aspect ratio can drift by up to a pixel. The
            // true flag asks for filtered scaling.
            myBitmap = Bitmap.createScaledBitmap(myBitmap, Math.round(width * ratio), Math.round(height * ratio), true);
        }
        return myBitmap;
    }

    private static Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        return url.getContent();
    }

    public static void setImageButtonEnabled(ImageButton imageButton, boolean enabled) {
        // Returns early when the button is already in the requested state, so the tint is not
        // re-applied.
        if (imageButton.isEnabled() == enabled)
            return;

        imageButton.setEnabled(enabled);
        if (enabled) {
            // SRC_IN keeps the icon's shape but replaces its color, so the icon draws opaque white
            // when enabled and white at 77/255 alpha when disabled.
            imageButton.setColorFilter(ENABLED_COLOR_WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            imageButton.setColorFilter(DISABLED_COLOR_WHITE, PorterDuff.Mode.SRC_IN);
        }
    }
}
