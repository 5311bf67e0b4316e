/*
 * Handles every broadcast it receives. The notification-opened action is forwarded to
 * MainActivityNew with the same extras; any other action is read as JSON extras whose notifyType
 * picks the work. A notice is fetched by id and, when the status is success, inserted into the
 * Message table; a new booking intention only sets the saved red-dot flag.
 */
package com.velnerel.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velnerel.activity.MainActivityNew;
import com.velnerel.content.MySession;
import com.velnerel.content.PushType;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.network.RequestDataApiImpl;
import com.velnerel.util.DatabaseUtil;

/**
 * Receives the JPush broadcasts. A tapped notification opens MainActivityNew, which routes its
 * extras; a notice that arrives is fetched and kept in the local "Message" table; a new booking
 * intention lights the red dot on the home.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent main = new Intent(context, MainActivityNew.class);
            main.putExtras(intent.getExtras());
            // NEW_TASK is required because a receiver's context is not an activity.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
            return;
        }
        // Every other action reaches this point, so its EXTRA_EXTRA must hold a JSON object; a
        // missing notifyType gives null and matches neither branch.
        JSONObject extras = JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        String notifyType = extras.getString("notifyType");
        if (PushType.notice.name().equals(notifyType)) {
            // getIntValue gives 0 when noticeId is absent; the result arrives later through the
            // callback, after onReceive has returned.
            new RequestDataApiImpl(context).getNoticeById(extras.getIntValue("noticeId"), new ApiCallBack() {
                @Override
                public void completed(String result) {
                    JSONObject json = JSON.parseObject(result);
                    if ("success".equals(json.getString("status"))) {
                        JSONObject notice = json.getJSONObject("data");
                        ContentValues values = new ContentValues();
                        // Each value is put as a string, matching the text columns DatabaseUtil
                        // creates.
                        values.put("noticeId", notice.getString("noticeId"));
                        values.put("context", notice.getString("context"));
                        values.put("sendTime", notice.getString("sendTime"));
                        values.put("type", notice.getString("type"));
                        new DatabaseUtil(context).insertData("Message", values);
                    }
                }

                @Override
                public void failed(int code, String message) {
                }
            });
        }
        // A second if rather than an else, but one notifyType can match only one of the two names.
        if (PushType.newBookIntention.name().equals(notifyType)) {
            MySession.getInstance().setRedLight(true);
        }
    }
}
