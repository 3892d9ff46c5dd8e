package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * Loads banner images in the background into their views, with a memory cache, and sizes each
 * view to the display width (landscape banners use the whole width).
 */
public class ImageLoaderBanner {
	private final Activity mActivity;
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public ImageLoaderBanner(Context mContext, Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void clearCache() {
		cache.clear();
	}

	public void DisplayImage(final String strUrl, final ImageView imageView, final boolean bLanScape) {
		imageViews.put(imageView, strUrl);
		Bitmap bitmap = cache.get(strUrl);
		if (bitmap != null) {
			showImage(imageView, bitmap, bLanScape);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = download(strUrl);
				if (loaded == null) {
					return;
				}
				cache.put(strUrl, loaded);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The view may have been given another banner meanwhile.
						if (strUrl.equals(imageViews.get(imageView))) {
							showImage(imageView, loaded, bLanScape);
						}
					}
				});
			}
		});
	}

	private void showImage(ImageView imageView, Bitmap bitmap, boolean bLanScape) {
		imageView.setImageBitmap(bitmap);
		if (bLanScape) {
			Consts.setImageSizeByDisplayPercenBannerLanScape(mActivity, imageView, bitmap.getHeight(), bitmap.getWidth());
		} else {
			Consts.setImageSizeByDisplayPercenBanner(mActivity, imageView, bitmap.getHeight(), bitmap.getWidth());
		}
	}

	private static Bitmap download(String strUrl) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
			con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			con.setReadTimeout(Consts.READ_TIME_OUT);
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
