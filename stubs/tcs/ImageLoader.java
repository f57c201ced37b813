// Stand-in for the host app's SDK: loads images by Uri off the main thread.
package tcs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads what the ContentResolver opens (content, file and android.resource Uris); the stand-in
 * host has no network, so other Uris keep the placeholder. Decoded images are kept by Uri.
 */
public class ImageLoader {
    private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request load(Uri uri) {
        return new Request(uri);
    }

    public class Request {
        private final Uri uri;
        private Drawable placeholder;
        private int width = -1;
        private int height = -1;

        Request(Uri uri) {
            this.uri = uri;
        }

        public Request placeholder(Drawable drawable) {
            placeholder = drawable;
            return this;
        }

        /** A size of -1 keeps the image's own size. */
        public Request resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Loads the image into the cache only. */
        public void fetch() {
            start(null);
        }

        public void into(ImageView view) {
            if (placeholder != null) {
                view.setImageDrawable(placeholder);
            }
            start(view);
        }

        private void start(final ImageView view) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode();
                    if (bitmap != null && view != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap);
                            }
                        });
                    }
                }
            }, "ImageLoader");
            thread.setDaemon(true);
            thread.start();
        }

        private Bitmap decode() {
            String key = String.valueOf(uri);
            synchronized (cache) {
                if (cache.containsKey(key)) {
                    return cache.get(key);
                }
            }
            Bitmap bitmap = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Not readable here: the view keeps its placeholder.
            }
            if (bitmap != null) {
                synchronized (cache) {
                    cache.put(key, bitmap);
                }
            }
            return bitmap;
        }
    }
}
