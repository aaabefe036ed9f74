/*
 * Feedback screen. Each tap of the send button builds a message-board request from the name and
 * message fields, queues it, and reports the outcome in a toast.
 */
package com.example.replace;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 用户反馈: 姓名和留言通过留言板请求发给服务器 (CategoryId 为 0).
 */
public class FeedBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText msgin = (EditText) findViewById(R.id.MsgIn);
		ImageButton msgbtn = (ImageButton) findViewById(R.id.MsgBtn);
		msgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category 0 and both field texts are read at tap time, so each tap sends what is
				// currently typed and queues a new request.
				GetPublishMessageBoard GetPublishMessageBoard = new GetPublishMessageBoard(0,
						username.getText().toString(), msgin.getText().toString());
				EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://appserver.example:3213/RequestAjax.ashx",
						GetPublishMessageBoard, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The reply is read only for its common ErrorCode and
								// ErrorMessage; any nonzero code shows the server's message with a
								// retry hint.
								ReplaceAppList sc = JSON.parseObject(response, ReplaceAppList.class);
								if (sc.getErrorCode() != 0) {
									Toast.makeText(FeedBackActivity.this, sc.getErrorMessage() + "，请重试", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(FeedBackActivity.this, "发送成功，需审核后显示", Toast.LENGTH_LONG).show();
									// Only the message is cleared on success; the name stays for
									// the next message.
									msgin.setText("");
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Network and HTTP failures reported by Volley arrive here instead
								// of at onResponse.
								Toast.makeText(FeedBackActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
							}
						});
				ZyccstApplication.getRequestQueue().add(request);
			}
		});
	}
}
