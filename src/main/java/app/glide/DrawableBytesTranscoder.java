/*
 * Glide transcoder that turns a Drawable resource into bytes. It picks a delegate from the
 * drawable's runtime type: bitmap drawables go to the bitmap transcoder and GIF drawables go to
 * the GIF transcoder.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final ResourceTranscoder<GifDrawable, byte[]> drawableTranscoder;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final BitmapPool bitmapPool;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool, @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
                                   @NonNull ResourceTranscoder<GifDrawable, byte[]> drawableTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.drawableTranscoder = drawableTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is taken out of the drawable and wrapped in a BitmapResource tied to the
            // pool, since the bitmap transcoder takes a Bitmap resource.
            return bitmapTranscoder.transcode(BitmapResource.obtain(
                    ((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return drawableTranscoder.transcode(toGifResource(toTranscode), options);
        }
        // Any other drawable type yields null, so no byte form is produced.
        return null;
    }

    @NonNull
    private static Resource<GifDrawable> toGifResource(@NonNull Resource<Drawable> toTranscode) {
        // The double cast changes only the generic type. It holds because transcode calls this
        // only after checking that the drawable is a GifDrawable.
        return (Resource<GifDrawable>) (Resource<?>) toTranscode;
    }
}
