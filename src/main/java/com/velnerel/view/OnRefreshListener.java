/*
 * Callback interface with one no-argument method that is called to ask for a refresh.
 */
package com.velnerel.view;

public interface OnRefreshListener {
	void onRefresh();
}
