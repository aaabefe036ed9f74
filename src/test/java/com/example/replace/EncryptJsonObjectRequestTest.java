/*
 * Sends one EncryptJsonObjectRequest to a loopback port where nothing listens, and expects its
 * error listener to receive a NoConnectionError while its reply listener is never called.
 */
package com.example.replace;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptJsonObjectRequestTest {

	@Test
	public void errorListenerWhenNoServerAnswers() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system. Closing the socket right away leaves
		// nothing listening on it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// A one-element array lets the error lambda store its result where the waiting check can
		// see it.
		VolleyError[] error = new VolleyError[1];
		ZyccstApplication.getRequestQueue().add(new EncryptJsonObjectRequest("http://127.0.0.1:" + port + "/RequestAjax.ashx",
				new GetPublishMessageBoard(0, "小王", "好用"), reply -> fail(reply), e -> error[0] = e));
		AppRun.waitFor(() -> error[0] != null);
		assertTrue(error[0].toString(), error[0] instanceof NoConnectionError);
	}
}
