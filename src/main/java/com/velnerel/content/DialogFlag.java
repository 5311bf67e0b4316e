/*
 * Lists five named dialog kinds as constants; the enum carries no data or behavior.
 */
package com.velnerel.content;

public enum DialogFlag {
	CALENDAR,CHANGE_ENVIRONMENT,ROOMMANAGER_EDIT,ACCOUNT_NEW,ACCOUNT_RECORD
}
