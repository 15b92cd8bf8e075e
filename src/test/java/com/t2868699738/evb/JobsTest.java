/*
 * Checks the recent-picture scan and WXEntryActivity against the simulated hosts in HostExample.
 * Before each test a Recording media store is registered, and it keeps the last cursor it
 * returned, so a test can confirm that the scan closed it. The picture tests cover single mode,
 * which gives the newest picture and whether it falls within mills, and list mode, which gives the
 * count newest pictures, capped at the rows present. The entry tests check that WeChat responses
 * become broadcasts to the app's own package, and that only show-message requests reach the
 * script's listener.
 */
package com.t2868699738.evb;

import static com.t2868699738.evb.HostExample.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.t2868699738.evb.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	final long now = System.currentTimeMillis();

	@Before
	public void mediaStore() {
		// A new provider is registered before every test, so picture rows never carry over from
		// one test to the next.
		Robolectric.setupContentProvider(Recording.class, "media");
	}

	static class Recording extends MediaStoreProvider {
		/**
		 * The provider instance is made by Robolectric, not by the test, so the last cursor is
		 * kept in a static field; each query overwrites it.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return last = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	/** The scan closes its cursor after it replies. */
	static void assertClosed() throws Exception {
		// Polls up to 50 times, 20 ms apart, for about one second in all, because the cursor may
		// still be open when the reply is queued.
		for (int i = 0; i < 50 && !Recording.last.isClosed(); i++) Thread.sleep(20);
		assertTrue(Recording.last.isClosed());
	}

	void threePictures() {
		addPicture("a.jpg", now - 600000);
		// c.jpg is 90 seconds old, which makes it the newest picture but still outside a 60-second
		// mills window.
		addPicture("c.jpg", now - 90000);
		addPicture("b.jpg", now - 300000);
	}

	@Test
	public void singleModeRepliesNewestAndWhetherWithinMills() throws Exception {
		// An empty store gives this single-picture reply even when type 1 is asked for: status is
		// false, time is 0, and path holds a message instead of a file path.
		assertEquals("{\"status\":false,\"path\":\"没有图片\",\"time\":0}", getRecentPic("{type: 1}").toString());
		assertClosed();
		threePictures();
		assertEquals("{\"status\":true,\"path\":\"c.jpg\",\"time\":" + (now - 90000) + "}", getRecentPic("{}").toString());
		assertClosed();
		// The call with {} returned status true for the 90-second-old picture, while mills 60000
		// gives false for the same picture.
		assertFalse(getRecentPic("{mills: 60000}").getBoolean("status"));
	}

	@Test
	public void listModeRepliesCountNewestClampedToPictures() throws Exception {
		threePictures();
		assertEquals("{\"status\":true,\"pic\":[{\"path\":\"c.jpg\",\"time\":" + (now - 90000) + "},{\"path\":\"b.jpg\",\"time\":"
				+ (now - 300000) + "}]}", getRecentPic("{type: 1, count: 2}").toString());
		assertClosed();
		// A count of 5 with three rows returns all three pictures, with the oldest, a.jpg, last at
		// index 2.
		assertEquals("a.jpg", getRecentPic("{type: 1, count: 5}").getJSONArray("pic").getJSONObject(2).getString("path"));
	}

	@Test
	public void responsesAreBroadcastToOwnPackageThenFinish() {
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.code = "c0de";
		// A nonzero errCode is passed through unchanged, not treated as a failure that suppresses
		// the broadcast.
		auth.errCode = -2;
		ActivityController<WXEntryActivity> activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth::toBundle)).create();
		Intent sent = broadcast();
		assertEquals("com.t2868699738.evb.weixinshare", sent.getAction());
		assertEquals("com.t2868699738.evb", sent.getPackage());
		// The type extra holds the response's SDK type, which is 1 for SendAuth.
		assertEquals("c0de -2 1", sent.getStringExtra("code") + " " + sent.getIntExtra("errCode", 0) + " " + sent.getIntExtra("type", 0));
		// The activity finishes after broadcasting, so each later message reaches it through
		// newIntent.
		assertTrue(activity.get().isFinishing());
		WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
		mini.extMsg = "x";
		activity.newIntent(fromWeChat(mini::toBundle));
		assertEquals("x", broadcast().getStringExtra("extMsg"));

		// WeChat returns a subscribe message's result as a ShowMessageFromWX request that the SDK turns into a Resp.
		ShowMessageFromWX.Req subscribe = new ShowMessageFromWX.Req();
		subscribe.message = new WXMediaMessage();
		// The templateId, action, openId, reserved and scene extras checked below are taken from
		// this query string.
		subscribe.message.messageExt = "wx://x?wx_internal_resptype=subscribemessage&ret=0&openid=o1&template_id=t1&scene=7&action=confirm&reserved=r1";
		activity.newIntent(fromWeChat(subscribe::toBundle));
		sent = broadcast();
		assertEquals("t1 confirm o1 r1 7", sent.getStringExtra("templateId") + " " + sent.getStringExtra("action") + " "
				+ sent.getStringExtra("openId") + " " + sent.getStringExtra("reserved") + " " + sent.getIntExtra("scene", 0));
		// Unlike the auth broadcast, the subscribe broadcast carries no code extra.
		assertNull(sent.getStringExtra("code"));
	}

	@Test
	public void showMessageRequestReachesListenerOthersDropped() throws Exception {
		new UzWx(new UZWebView(app())).jsmethod_miniToApp(script("{}"));
		// A LaunchFromWX request is dropped, so the only reply queued comes from the show-message
		// request.
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(new LaunchFromWX.Req()::toBundle)).create();
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(showMessage("page=home")::toBundle)).create();
		// The request's extInfo reaches the listener under the key app_params.
		assertEquals("{\"app_params\":\"page=home\"}", replies.poll().toString());
		// poll does not wait here, so null proves that no second reply was queued.
		assertNull(replies.poll());
	}
}
