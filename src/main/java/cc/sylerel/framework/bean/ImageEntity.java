/*
 * Pairs a bitmap with the ImageView that shows it; both start null, and the setters store whatever
 * they are given.
 */
package cc.sylerel.framework.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A loaded bitmap and the view that shows it.
 */
public class ImageEntity {

    private Bitmap bitmap;
    private ImageView imageView;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
