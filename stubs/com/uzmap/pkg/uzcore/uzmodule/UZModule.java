// Stand-in for the hybrid-app engine's native module base: gives subclasses the web view's Context.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {
	protected Context mContext;

	public UZModule(UZWebView webView) {
		mContext = webView.getContext();
	}
}
