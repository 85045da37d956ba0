/*
 * Stand-in for an ad SDK's NVNativeImageView (not served here): an ImageView that shows the
 * default image, or the picture at a readable local path.
 */
package org.trade.saturn.stark.nativead.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class NVNativeImageView extends ImageView {

    public NVNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url, int defaultResId) {
        setImageResource(defaultResId);
        if (url != null && new File(url).canRead()) {
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }
    }
}
