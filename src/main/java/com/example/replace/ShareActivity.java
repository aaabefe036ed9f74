/*
 * Opens the one-key share panel for this app with a fixed title, text and link, then finishes the
 * activity right after calling show.
 */
package com.example.replace;

import android.app.Activity;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享给好友: 与 ScanActivity.showShare 一样分享本应用, 然后关闭.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("每个人都有选择优秀APP的权利—替换！");
		oks.setText("我发现一个很有趣的应用，你也试试吧");
		oks.setUrl("http://www.scanapp.example");
		oks.show(this);
		finish();
	}
}
