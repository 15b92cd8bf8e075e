/*
 * Reads the WeChat app id from the application's manifest meta-data.
 */
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

	/** The WeChat app id, from the manifest's application meta-data "wx_appid". */
	public static String getAppId(Context context) {
		try {
			// Bundle.getString gives null when the "wx_appid" key is absent, so callers must
			// handle a null id.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("wx_appid");
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for the app's own package, and a NameNotFoundException here also
			// yields null.
			return null;
		}
	}
}
