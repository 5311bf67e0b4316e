/*
 * Gets a request's result: response text on success, or a code and message on failure.
 */
package com.velnerel.framework.base.net;

public interface ApiCallBack {
	public void completed(String result);
	public void failed(int code, String message);
}
