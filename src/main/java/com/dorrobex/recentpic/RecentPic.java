/*
 * Finds the newest images on shared storage on a background thread and sends the result to the
 * script caller through the module context. Results are ordered by date taken, newest first. In
 * single mode it replies with only the newest image, with a status that tells whether it falls
 * inside a time window. In any other mode it replies with a list of the newest images. The call
 * stores its options and context in fields, and the worker thread then reads them.
 */
package com.dorrobex.recentpic;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentPic extends UZModule {

	private UZModuleContext context;
	private Thread thread;
	/**
	 * SINGLE (0) selects newest-only mode; any other value selects list mode.
	 */
	private int type;
	private static final int SINGLE = 0;
	private int rowCount;
	/**
	 * This is the requested list size, 3 by default. The worker lowers it to the cursor's row
	 * count.
	 */
	private int picCount;
	/**
	 * This is the age window in milliseconds for single mode. The default is 2 * 60 * 1000 =
	 * 120000 ms.
	 */
	private long mills;
	
	public RecentPic(UZWebView webView) {
		super(webView);
	}
	
	public void jsmethod_getRecentPic(UZModuleContext context){
		//扫描所有图片，开启子线程
		this.type = context.optInt("type", SINGLE);
		this.picCount = context.optInt("count", 3);
		this.mills = context.optLong("mills", 2 * 60 * 1000);
		this.context = context;
		// A worker starts only if none exists yet or the previous one has finished. Otherwise no
		// new thread starts, but the stored options and context have already been replaced.
		if(thread == null){
			thread = new Thread(new GetPic());
			thread.start();
		}else if(thread.isAlive() == false){
			thread = new Thread(new GetPic());
			thread.start();
		}
	}
	
	private class GetPic implements Runnable{
		@Override
		public void run() {
			ContentResolver mContentResolver = mContext.getContentResolver();
			// Sorting by datetaken DESC puts the newest photo first. Single mode reads only the
			// first row, and list mode reads the first picCount rows.
			Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.getContentUri("external"), null, null, null ,"datetaken DESC");
			try {
				JSONArray jsonArray = new JSONArray();
				// For example, count 3 with 2 rows gives picCount 2, so rowCount can still reach
				// it. With 0 rows the else branch below replies instead.
				picCount = picCount > mCursor.getCount() ? mCursor.getCount() : picCount;
				if(mCursor.getCount() > 0){
					while (mCursor.moveToNext()) {
						long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
						Log.i("MediaStore.Images.Media_ID=", id + "");
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						System.err.println(path);
						try {
							if(type == SINGLE){
								JSONObject jsonObject = new JSONObject();
								long picTime = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
								// With the default 120000 ms, a photo taken 90000 ms ago gets
								// status true and one taken 180000 ms ago gets false. Both
								// branches reply and stop after the first row.
								if(System.currentTimeMillis() - picTime <= mills){
									jsonObject.put("status", true);
									jsonObject.put("path", path);
									jsonObject.put("time", picTime);
									context.success(jsonObject, false);
									return;
								}else{
									jsonObject.put("status", false);
									jsonObject.put("path", path);
									jsonObject.put("time", picTime);
									context.success(jsonObject, false);
									return;
								}
							}else{
								// The reply goes out when rowCount reaches picCount.
								// It is reset to 0 so the next call starts counting afresh.
								rowCount++;
								long picTime = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
								if(rowCount == picCount){
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("path", path);
									jsonObject.put("time", picTime);
									jsonArray.put(jsonObject);
									JSONObject result = new JSONObject();
									result.put("status", true);
									result.put("pic", jsonArray);
									context.success(result, false);
									rowCount = 0;
									return;
								}else{
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("path", path);
									jsonObject.put("time", picTime);
									jsonArray.put(jsonObject);
								}
							}
						
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// An empty result replies with status false and time 0, and puts a message
					// string in path.
					JSONObject json = new JSONObject();
					try {
						json.put("status", false);
						json.put("path", "没有图片");
						json.put("time", 0);
						context.success(json, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} finally {
				// Closing in finally releases the cursor on every exit, including the early
				// returns inside the loop.
				mCursor.close();
			}
		}
	}
}
