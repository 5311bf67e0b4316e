/*
 * Supplies home count data to BaseProtocol under the key "/home". getDataFromNet starts an
 * asynchronous getHomeCount request and returns null at once. When the response arrives, the
 * callback writes the raw JSON with write2Local for the given index, then parses its data field
 * into a HomeCount. Any exception in that step is printed and not rethrown.
 */
package com.velnerel.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnerel.bean.HomeCount;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.util.UIUtils;

public class HomeCountProtocol extends BaseProtocol<HomeCount> {

	/**
	 * 解析json数据
	 */
	@Override
	protected HomeCount parseJson(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String data = jsonObject.getString("data");
		return JSON.parseObject(data, HomeCount.class);
	}

	/**
	 * 获取key
	 */
	@Override
	protected String getKey() {
		return "/home";
	}

	/**
	 * 异步请求数据,直接返回null
	 */
	@Override
	protected HomeCount getDataFromNet(final int index) {
		RequestDataApi requestDataApi = new RequestDataApiImpl(UIUtils.getContext());
		requestDataApi.getHomeCount(new ApiCallBack() {
			@Override
			public void failed(int code, String message) {
			}
			@Override
			public void completed(String result) {
				try {
					//把json数据写到本地的文件
					write2Local(index, result);
					//解析json返回bean对象
					parseJson(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
