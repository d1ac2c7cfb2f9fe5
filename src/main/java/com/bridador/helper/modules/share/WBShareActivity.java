/*
 * Screen that sets up Weibo authorization and sharing, plus an options menu for update checks and
 * user feedback. onCreate builds the WeiboAuth and share API objects from Constants and registers
 * a download-cancel callback when the Weibo client is missing. When restoring state, it also hands
 * the launching intent to the share API. Results from the Weibo client come back through
 * onNewIntent to onResponse, and authorization results arrive through the WeiboAuthListener
 * methods. The on-screen button opens the feedback activity.
 */
package com.bridador.helper.modules.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bridador.helper.R;
import com.bridador.helper.modules.utils.ToastUtils;
import com.bridador.helper.modules.utils.UmengStatistics;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.fb.FeedbackAgent;

public class WBShareActivity extends Activity implements WeiboAuthListener, IWeiboHandler.Response {

	private static final String TAG = "WBShareActivity";

	/** 当前 Token 信息 */
	private Oauth2AccessToken mAccessToken;

	/** 微博分享接口实例 */
	private IWeiboShareAPI  mWeiboShareAPI;

	/** 微博认证授权类*/
	private WeiboAuth mWeiboAuth;


	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_share);
		button = (Button) findViewById(R.id.share_btn);
		button.setOnClickListener(clickListener);

		// 微博认证授权类
		mWeiboAuth = new WeiboAuth(this, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);

		// 微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.APP_KEY);

		//如果未安装微博客户端，设置下载微博对应的回调
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			// When the SDK reports that the download prompt was cancelled, a toast says sharing
			// failed because no Weibo client was found.
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    ToastUtils.toastShow(WBShareActivity.this, "分享失败，未找到微博客户端。");
                }
            });
		}
		// A non-null bundle means the activity is being recreated, so the launching intent is
		// checked for a pending Weibo response.
		if (savedInstanceState != null) {
			// 处理微博客户端通过 Intent 返回的结果
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

	}


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FeedbackAgent fb = new FeedbackAgent(WBShareActivity.this);
			fb.startFeedbackActivity();
		}
	};

	/**
	 * 获取分享的文本模板。
	 *
	 * @return 分享的文本模板
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = "fenxiang";
		return textObject;
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * @param hasText    分享的内容是否有文本
	 */
	private void sendMultiMessage(boolean hasText) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Without text, the message is sent with no content object set.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博
		mWeiboShareAPI.sendRequest(request);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // 接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);

	}

	@Override
	public void onCancel() {
		System.out.println("onCancel " + "回调");

	}

	@Override
	public void onComplete( Bundle values ) {
		// 从 Bundle 中解析 Token
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (!mAccessToken.isSessionValid()) {
			values.getString("code", "");
		}
	}

	@Override
	public void onWeiboException( WeiboException exception ) {
		exception.printStackTrace();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 are logged, as OK, cancel and failure; any other code is ignored.
		switch (baseResp.errCode) {
		case 0:
			System.out.println("ERR_OK");

			break;
		case 1:
			System.out.println("ERR_CANCEL");
			break;
		case 2:
			System.out.println("ERR_FAIL");
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {

		super.onCreateOptionsMenu(menu);

		// The two items get ids Menu.FIRST and Menu.FIRST + 1, which are the values
		// onMenuItemSelected switches on.
		MenuItem checkUpdateItem = menu.add(Menu.NONE, Menu.FIRST, 0, "检查更新");
		MenuItem feedbackItem = menu.add(Menu.NONE, Menu.FIRST + 1, 0, "用户反馈");

		// Each item gets both a numeric and an alphabetic keyboard shortcut.
		checkUpdateItem.setShortcut('0', 'a');
		feedbackItem.setShortcut('1', 'r');
		return true;
	}

	@Override
	public boolean onMenuItemSelected( int featureId , MenuItem item ) {

		switch (item.getItemId()) {
		//检查更新
		case Menu.FIRST:
			UmengStatistics.checkUpdate(getApplicationContext());
			break;
			//打开反馈
		case Menu.FIRST + 1:
			FeedbackAgent fb = new FeedbackAgent(this);
			fb.startFeedbackActivity();
			break;
		default:
			break;

		}
		// Selection still passes to the superclass afterwards, so its default handling runs after
		// either action.
		return super.onMenuItemSelected(featureId, item);
	}

}
