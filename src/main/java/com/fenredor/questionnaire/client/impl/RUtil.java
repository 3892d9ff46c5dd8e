/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, with a helper for each of drawable, id, layout, string and xml.
 */
package com.fenredor.questionnaire.client.impl;

import android.content.Context;

public class RUtil {

	public static int getDrawable(Context context, String resName) {
		return getResIdentifier(context, resName, "drawable");
	}

	public static int getId(Context context, String resName) {
		return getResIdentifier(context, resName, "id");
	}

	public static int getLayout(Context context, String resName) {
		return getResIdentifier(context, resName, "layout");
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists, and callers
	 * receive that 0 unchanged.
	 */
	public static int getResIdentifier(Context context, String resName, String type) {
		return context.getResources().getIdentifier(resName, type, context.getPackageName());
	}

	public static int getString(Context context, String resName) {
		return getResIdentifier(context, resName, "string");
	}

	public static int getXml(Context context, String resName) {
		return getResIdentifier(context, resName, "xml");
	}
}
