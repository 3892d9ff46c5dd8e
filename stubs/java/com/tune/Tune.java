// Stand-in for the Tune attribution SDK: init only, recording nothing and sending nothing.
package com.tune;

import android.content.Context;

public class Tune {

	public static Tune init(Context context, String advertiserId, String conversionKey,
			boolean turnOnTMA) {
		return new Tune();
	}
}
