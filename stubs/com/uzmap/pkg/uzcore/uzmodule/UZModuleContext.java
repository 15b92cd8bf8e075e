// Stand-in for the hybrid-app engine's call context: the script's JSON parameters, and its callback,
// which receives each reply handed to success.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.BiConsumer;

import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject params;
	private final BiConsumer<JSONObject, Boolean> callback;

	public UZModuleContext(JSONObject params, BiConsumer<JSONObject, Boolean> callback) {
		this.params = params;
		this.callback = callback;
	}

	public int optInt(String name, int defaultValue) {
		return params.optInt(name, defaultValue);
	}

	public long optLong(String name, long defaultValue) {
		return params.optLong(name, defaultValue);
	}

	public void success(JSONObject ret, boolean delete) {
		callback.accept(ret, delete);
	}
}
