package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppUtils;
import app.util.BackgroundExecutor;

/**
 * The picture picker's image engine: decodes a down-sampled bitmap with BitmapFactory off the main
 * thread and sets it on the view. Paths may be files or content URIs.
 */
public class ImageLoaderProvider implements ImageEngine {
    /**
     * Target edge in pixels, used when neither the caller nor a laid-out view supplies a size.
     */
    private static final int DEFAULT_SIZE = 200;

    private ImageLoaderProvider() {
    }

    public static ImageEngine createEngine() {
        return new ImageLoaderProvider();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0, 0);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        load(context, url, imageView, maxWidth, maxHeight);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0, 0);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0, 0);
    }

    @Override
    public void pauseRequests(Context context) {
    }

    @Override
    public void resumeRequests(Context context) {
    }

    /**
     * The view is tagged with the path so that a recycled view does not get a late bitmap.
     */
    private static void load(Context context, String path, ImageView imageView, int width, int height) {
        // Only the application context is captured by the background task, so the task does not
        // keep the calling activity reachable.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The size is taken in order of priority: the explicit size, then the view's current size,
        // then 200. A view that has not been laid out yet reports 0, which falls through to the
        // next choice.
        int targetWidth = width > 0 ? width : (imageView.getWidth() > 0 ? imageView.getWidth() : DEFAULT_SIZE);
        int targetHeight = height > 0 ? height : (imageView.getHeight() > 0 ? imageView.getHeight() : DEFAULT_SIZE);
        imageView.setTag(path);
        // Cleared first, so a recycled view does not keep showing its previous image while the new
        // one decodes.
        imageView.setImageDrawable(null);
        BackgroundExecutor.getInstance().execute(() -> {
            Bitmap bitmap = decode(appContext, path, targetWidth, targetHeight);
            imageView.post(() -> {
                // Both checks run on the view's thread. A failed decode leaves the view empty, and
                // a view that has since been tagged with another path ignores this bitmap.
                if (bitmap != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    static Bitmap decode(Context context, String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Finds the largest power of two that keeps both decoded edges at or above the target.
            // For 1000x800 into 200x200 the loop reaches 2 (500x400) and 4 (250x200), then stops
            // before 8, which would give 125x100. If the bounds could not be read, the sizes are
            // -1 and the sample stays 1.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // A fresh stream is opened because the bounds pass has already consumed the first one.
            try (InputStream in = open(context, path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (AppUtils.isContentUri(path)) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            // openInputStream may return null; turning that into an IOException routes it to
            // decode's catch.
            if (in == null) {
                throw new IOException("cannot open " + path);
            }
            return in;
        }
        return new FileInputStream(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
    }
}
