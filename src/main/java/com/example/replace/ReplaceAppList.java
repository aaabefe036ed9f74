/*
 * Holds the error code and message common to server replies; FeedBackActivity reads it directly,
 * and subclasses add their own Data.
 */
package com.example.replace;

/**
 * 服务器返回的公共部分. ErrorCode 为 0 表示成功, 否则 ErrorMessage 说明原因.
 */
public class ReplaceAppList {

	private int ErrorCode;
	private String ErrorMessage;

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
}
