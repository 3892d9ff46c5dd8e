package th.zenbeno.loginsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ChkInternet {
	private Context mContext;

	public ChkInternet(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * True while the active network is connected and available.
	 */
	public boolean isOnline() {
		ConnectivityManager connectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			return false;
		}
		NetworkInfo connectInfo = connectManager.getActiveNetworkInfo();
		return connectInfo != null && connectInfo.isConnected() && connectInfo.isAvailable();
	}
}
