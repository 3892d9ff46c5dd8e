/*
 * Shows remote images in ImageViews. Each DisplayImage call first records the view's latest URL. A
 * cached bitmap is then shown at once; otherwise the view is blanked and a download is queued on a
 * pool of three threads. The worker fetches, decodes and caches the bitmap, then posts to the main
 * thread, which shows it only if the view still wants that URL. A failed download returns null, so
 * nothing is cached and the view stays blank. Subclasses change fetching or display by overriding
 * getBitmap and showImage.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images in the background into their ImageViews, with an in-memory cache by URL. A view
 * reused for another URL (list rows) keeps only the image of its last URL. The package's other
 * image loaders (banners, invite pictures) build on this one.
 */
public class ImageLoader {
	/**
	 * Written by pool threads and read on the main thread, hence synchronized; this class removes
	 * entries only in clearCache.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let dropped views fall out; the value is the URL last asked for that view, which
	 * decides whether a late download is shown.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, Activity activity) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			showImage(imageView, bitmap);
			return;
		}
		// Clears a reused row so it does not show the previous URL's image while the new one
		// loads.
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							showImage(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.clear();
	}

	protected void showImage(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	protected Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			conn.setReadTimeout(Consts.READ_TIME_OUT);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
