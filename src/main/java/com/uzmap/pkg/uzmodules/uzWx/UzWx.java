/*
 * Keeps the script's latest miniToApp call context in a static field, so code outside the module
 * can reply to it later.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx extends UZModule {

	/** The script's listener for what a mini program hands to the app; WXEntryActivity replies to it. */
	public static UZModuleContext miniToApp;

	public UzWx(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_miniToApp(UZModuleContext context) {
		// A later call replaces the earlier context, so only the newest listener receives replies.
		miniToApp = context;
	}
}
