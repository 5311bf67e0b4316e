/*
 * Keeps one shared RequestManager whose Volley request queue is created on the first addTask from
 * that call's context, then reused for every later request; null requests are skipped.
 */
package com.velnerel.framework.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求队列控制类，单例模式
 * 
 */
public class RequestManager {

	static RequestManager instance;
	private RequestQueue requestQueue;

	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public synchronized void addTask(Context context, Request request) {
		if (instance != null && request != null) {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);// 初始化requestQueue
			}
			requestQueue.add(request);
		}
	}
}
