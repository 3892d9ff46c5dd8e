package th.zenbeno.invitefb;

import android.content.Context;

/**
 * The image loader of the reward pictures.
 */
public class ImageLoaderReward extends ImageLoader {

	/**
	 * Shares ImageLoader's file cache in ConstsInvite.CATCH_DIR.
	 */
	public ImageLoaderReward(Context context) {
		super(context);
	}
}
