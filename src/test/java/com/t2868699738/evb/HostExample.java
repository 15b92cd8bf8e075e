/*
 * Runs the app's native modules against simulated hosts under Robolectric: a media store seeded
 * with pictures, script calls, and WeChat messages sent through the SDK's sender. Each script call
 * builds a UZModuleContext whose callback pushes every reply onto one shared queue, and a test
 * polls that queue to read the result. Each WeChat message is packed into a bundle and sent as an
 * activity start. The shadow application only records that start, so the started intent is taken
 * back from it and handed to the test, which launches WXEntryActivity with it. The media provider
 * must be registered before pictures are added or recent pictures are requested.
 */
package com.t2868699738.evb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorrobex.recentpic.RecentPic;
import com.t2868699738.evb.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import mediastore.MediaStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the hosts: the engine calling modules from script, the media store, and the WeChat app. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * The queue is static and shared by every call and test, so a reply left unread stays queued
	 * and is returned by the next poll.
	 */
	static final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void addPicture(String path, long taken) {
		ContentValues row = new ContentValues();
		row.put("_data", path);
		row.put("datetaken", taken);
		// The row has no _id; the provider assigns one when the row is inserted.
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	static UZModuleContext script(String params) throws Exception {
		// The callback's delete flag is dropped, and only the reply object is queued.
		return new UZModuleContext(new JSONObject(params), (ret, delete) -> replies.add(ret));
	}

	/** Script calls getRecentPic(params) and waits for its callback. */
	static JSONObject getRecentPic(String params) throws Exception {
		new RecentPic(new UZWebView(app())).jsmethod_getRecentPic(script(params));
		// Waits at most ten seconds for the reply and returns null if none arrives.
		return replies.poll(10, TimeUnit.SECONDS);
	}

	/** WeChat's part: sends a Resp or Req bundle to the app, as the SDK's sender does. */
	static Intent fromWeChat(Consumer<Bundle> message) {
		Bundle bundle = new Bundle();
		message.accept(bundle);
		// The token is put after the message has filled the bundle, so a message that writes the
		// same key cannot replace it.
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app().getPackageName();
		args.bundle = bundle;
		MMessageActV2.send(app(), args);
		// Under Robolectric the activity start made by send is only recorded, so the intent is
		// fetched here for the caller to launch.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** What a mini program hands to the app: a ShowMessageFromWX request with a WXAppExtendObject. */
	static ShowMessageFromWX.Req showMessage(String extInfo) {
		WXAppExtendObject extend = new WXAppExtendObject();
		extend.extInfo = extInfo;
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage(extend);
		return req;
	}

	static Intent broadcast() {
		// Removes the oldest recorded broadcast, so successive calls read broadcasts in the order
		// they were sent.
		return shadowOf(app()).getBroadcastIntents().remove(0);
	}

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		long now = System.currentTimeMillis();
		// Pictures are inserted out of time order (10 minutes, 30 seconds and 5 minutes old), so
		// the printed result shows whether the scan orders them by datetaken.
		addPicture("/sdcard/DCIM/a.jpg", now - 600000);
		addPicture("/sdcard/DCIM/c.jpg", now - 30000);
		addPicture("/sdcard/DCIM/b.jpg", now - 300000);
		System.out.println("type 0: " + getRecentPic("{}"));
		System.out.println("type 1, count 2: " + getRecentPic("{type: 1, count: 2}"));

		SendAuth.Resp auth = new SendAuth.Resp();
		auth.code = "auth-code";
		WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
		mini.extMsg = "from mini program";
		// The first message creates the activity, and the second reaches the same instance through
		// newIntent.
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth::toBundle)).create().newIntent(fromWeChat(mini::toBundle));
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) System.out.println(sent.getAction() + " " + sent.getExtras());

		// The listener is registered before the message arrives, so WXEntryActivity has a context
		// to reply to.
		new UzWx(new UZWebView(app())).jsmethod_miniToApp(script("{}"));
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(showMessage("page=home")::toBundle)).create();
		// poll does not wait, so this prints null unless the reply was queued while the activity
		// was being created.
		System.out.println("miniToApp listener: " + replies.poll());
	}
}
