/*
 * Two public, mutable statics shared across the app: a number that defaults to 9 and an activity
 * list.
 */
package com.velnerel.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 9;

	public static List<Activity> activityList = new ArrayList<Activity>();

}
