/*
 * Empty activity subclass; all of its behaviour comes from BaseActivity.
 */
package com.velnerel.activity;

import com.velnerel.framework.base.activity.BaseActivity;

public class AllOrderListActivity extends BaseActivity{
}
