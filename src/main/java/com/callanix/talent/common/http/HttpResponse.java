/*
 * A mutable result holder. The caller creates it with a default body, passes it to
 * HttpRequest.doRequest, then checks isSuccess before trusting getBody.
 */
package com.callanix.talent.common.http;

/**
 * Result of an HttpRequest: the body read from the server and whether the request succeeded.
 */
public class HttpResponse {
	private Object mBody;
	private boolean mIsSuccess = false;

	/**
	 * @param body the body until a request replaces it
	 */
	public HttpResponse(Object body) {
		mBody = body;
	}

	public Object getBody() {
		return mBody;
	}

	public void setBody(Object body) {
		mBody = body;
	}

	/**
	 * True only when the server answered 200 and the whole body was read.
	 */
	public boolean isSuccess() {
		return mIsSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		mIsSuccess = isSuccess;
	}
}
