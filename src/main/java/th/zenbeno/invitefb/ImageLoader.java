package th.zenbeno.invitefb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads pictures like the login SDK's ImageLoader, also keeping them as files under
 * ConstsInvite.CATCH_DIR. The Context is not used, so a loader can be made before onCreate.
 */
public class ImageLoader extends th.zenbeno.loginsdk.ImageLoader {

	public ImageLoader(Context context) {
		super(context, null);
	}

	@Override
	protected Bitmap getBitmap(String url) {
		// The file name is url.hashCode(), so the same URL maps to the same file on every run.
		File file = new File(ConstsInvite.CATCH_DIR, String.valueOf(url.hashCode()));
		try {
			// A file already in the cache is used as is and never fetched again until clearCache
			// deletes it.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(file);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
			}
			InputStream in = new FileInputStream(file);
			// decodeStream returns null for data that is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// listFiles returns null when the directory does not exist. Only the entries directly
		// inside CATCH_DIR are deleted.
		File[] files = new File(ConstsInvite.CATCH_DIR).listFiles();
		if (files != null) {
			for (File file : files)
				file.delete();
		}
	}
}
