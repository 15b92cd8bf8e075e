/*
 * Receives callbacks from the messaging SDK. It builds the API with the app id and hands each
 * incoming intent to handleIntent, which dispatches to onReq or onResp. onReq passes an incoming
 * message's extra info to a static callback context when one is set. onResp copies the response
 * fields into an intent, broadcasts it within this package, and then closes the activity.
 */
package com.t2868699738.evb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
		
	private static final String TAG = "WXEntryActivity";
	
	/**
	 * This is created in onCreate and reused by onNewIntent.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.e("Tim", "=========onCreate============");
		String appId = Util.getAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, appId, false);
		// The SDK calls onReq or onResp on this object, depending on what the intent carries.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
		//在当前的activity中接收数据，就要重写此方法
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        Log.e("Tim", "=========onReq============");
		if (null == req) return;
		try{
			// A request of any other kind fails this cast, and the catch-all below ignores it
			// silently.
			ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
			if(null == showReq)return;
			WXMediaMessage wxMsg = showReq.message;
			WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
			JSONObject result = new JSONObject();
			result.put("app_params", obj.extInfo);
			// The result reaches script code only while this static context is set; otherwise it
			// is dropped.
			if(UzWx.miniToApp!=null){
				UzWx.miniToApp.success(result, false);
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.e("Tim", "=========onResp============");
		Intent intent = new Intent();
		//微信分享回调
		intent.putExtra("errCode",resp.errCode);
		intent.putExtra("type",resp.getType());
		intent.putExtra("msg",resp.errStr);

		// Each branch casts to the response subclass that matches getType.
		if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            intent.putExtra("code",((SendAuth.Resp) resp).code);
		} else if(resp.getType()==ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            intent.putExtra("extMsg",launchMiniProResp.extMsg);
        } else if (resp.getType()==ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId);
            intent.putExtra("reserved", subscribeMsgResp.reserved);
            intent.putExtra("scene", subscribeMsgResp.scene);
        }

		//利用广播发送API返回的信息
		intent.setAction(getPackageName()+".weixinshare");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		// This switch only logs, because the broadcast has already gone out whatever the errCode.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		// The activity closes after each response.
		finish();
	}

}
