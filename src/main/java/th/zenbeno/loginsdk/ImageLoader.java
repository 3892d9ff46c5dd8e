package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;

public class ImageLoader {
	
	Context context;
	Activity activity;
	
	public ImageLoader(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
}
