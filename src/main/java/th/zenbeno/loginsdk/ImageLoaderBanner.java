/*
 * Adds a per-view landscape flag to ImageLoader. The flag is stored before the load starts, and
 * the overridden showImage reads it when the bitmap arrives to choose which Consts sizing call
 * gets the bitmap's height and width.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads banner images like ImageLoader and sizes each view to the display width (landscape banners
 * use the whole width).
 */
public class ImageLoaderBanner extends ImageLoader {
	private final Activity mActivity;
	private final Map<ImageView, Boolean> landscape = Collections.synchronizedMap(new WeakHashMap<ImageView, Boolean>());

	public ImageLoaderBanner(Context mContext, Activity mActivity) {
		super(mContext, mActivity);
		this.mActivity = mActivity;
	}

	public void DisplayImage(String strUrl, ImageView imageView, boolean bLanScape) {
		landscape.put(imageView, bLanScape);
		DisplayImage(strUrl, imageView);
	}

	@Override
	protected void showImage(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// Boolean.TRUE.equals treats a view loaded through the two-argument DisplayImage, which
		// has no flag, as not landscape.
		if (Boolean.TRUE.equals(landscape.get(imageView))) {
			Consts.setImageSizeByDisplayPercenBannerLanScape(mActivity, imageView, bitmap.getHeight(), bitmap.getWidth());
		} else {
			Consts.setImageSizeByDisplayPercenBanner(mActivity, imageView, bitmap.getHeight(), bitmap.getWidth());
		}
	}
}
