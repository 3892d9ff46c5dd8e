package th.zenbeno.loginsdk;

import android.content.Context;

import com.melsatix.monitor.util.NetworkUtil;

public class ChkInternet {
	private Context mContext;

	/**
	 * The context is kept for every isOnline call; no network state is cached.
	 */
	public ChkInternet(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * True while the active network is connected and available.
	 */
	public boolean isOnline() {
		return NetworkUtil.isNetworkConnected(mContext);
	}
}
