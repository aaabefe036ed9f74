/*
 * A Volley request that POSTs a JSON object's text as UTF-8 and hands the raw reply text to its
 * listener without parsing it.
 */
package com.example.replace;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * 以 POST 发送请求体的 JSON 文本, 把返回的文本交给 listener.
 * 调用者的 TripleDesKey, TripleDesIV, EncryptData 都为空, 请求体按原样发送.
 */
public class EncryptJsonObjectRequest extends Request<String> {

	private final JSONObject body;
	private final Response.Listener<String> listener;

	public EncryptJsonObjectRequest(String url, JSONObject body, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.body = body;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		// The object is serialized on each call, so changes made to it before sending are
		// included.
		return body.toJSONString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The body is always decoded as UTF-8, whatever charset the response headers declare; the
		// cache headers still come from the response.
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
