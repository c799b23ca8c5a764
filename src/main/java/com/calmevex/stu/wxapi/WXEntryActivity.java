/*
 * Receives the WeChat SDK's callbacks for share, login and subscribe-message results. initData
 * registers the API and hands the launching intent to the SDK, which calls back into onResp.
 * onResp records the outcome in static flags and the application, may send a subscription request
 * to the server, and always finishes the activity. Subscription status is shared through
 * WeChatHelper: the id is read before sending and reset to -1 once the server accepts it.
 */
package com.calmevex.stu.wxapi;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;

import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.WeChatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * The flags are static, so their values outlive this activity, which closes after every
	 * response.
	 */
	public static boolean WXShareSuccess;  //缓存是否分享成功的状态
	public static boolean WXAuthSuccess;  //缓存是否登录成功的状态

	@Override
	protected void initData() {
		super.initData();
		// handleIntent must come after registerApp, since it parses the intent and calls onReq or
		// onResp on this handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void initUI() {
		super.initUI();
		// Tablets follow the sensor in landscape; other devices are locked to portrait.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Incoming requests are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			// A share records share success. The casts below assume an auth response always arrives
			// as SendAuth.Resp and a subscribe-message response as SubscribeMessage.Resp.
			if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				WXShareSuccess = true;
				ToastUtils.showDefaultToastSafely(this, "分享成功");
			} else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				WXAuthSuccess = true;
				LawApplication.weChatAuthCode = ((SendAuth.Resp) baseResp).code;
			} else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
				SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
				if (resp.action.equals("confirm")) {
					//用户同意订阅
					sendSubMsg(resp.openId);
				}
			}
		} else {
			// Any failed response clears the share flag, whatever its type, and leaves
			// WXAuthSuccess unchanged.
			WXShareSuccess = false;
		}
		// The activity exists only to relay one result, so it closes whether or not the response
		// succeeded.
		finish();
	}

	/**
	 * 发送订阅消息的ID
	 */
	private void sendSubMsg(final String openId) {
		try {
			JSONObject params = new JSONObject();
			params.put("appId", "YOUR_WECHAT_APP_ID");
			params.put("openId", openId);
			//订阅模板ID
			params.put("templateId", AppSettings.getInstance().getWechatTemplateId());
			params.put("deviceType", 2);
			params.put("scene", 100);
			// A status of -1 means no pending id, so subMsgId is only added when the helper holds
			// a real value.
			if (-1 != WeChatHelper.Companion.getWxAppStatus()) {
				params.put("subMsgId", WeChatHelper.Companion.getWxAppStatus());
			}
			RetrofitManager.getInstance()
					.getService(StudentApi.class)
					.sendSubscribeMessage(RetrofitManager.toJsonBody(params))
					.compose(RxSchedulers.observableSchedulers())
					.subscribe(new ApiObserver<BaseBean>() {
						@Override
						protected void onSuccess(BaseBean data) {
							// Resetting to -1 means the next request leaves out subMsgId until a
							// new id is stored.
							WeChatHelper.Companion.setWxAppStatus(-1);
						}

						// Errors and failures leave the stored status as it is, so a later request
						// sends the same id again.
						@Override
						protected void onError(int code, String msg) {

						}

						@Override
						protected void onFailed(int code, String msg) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
