package com.galvezo.shared.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.remote.controllers.LiveHuddleUpdaterAndNotifier;
import com.galvezo.shared.remote.gcm.NotificationType;
import com.galvezo.shared.remote.gcm.Notifier;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.d("received!");
        XLog.d("message:"+intent.getStringExtra("message"));

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Calling isEmpty() forces the Bundle to unparcel; extras are assumed non-null here, so an
        // intent without extras would throw.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                XLog.w("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                XLog.w("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Both extras are required because processMsg needs the display text and the JSON
                // payload.
                if(intent.hasExtra("message") && intent.hasExtra("payload")){
                    processMsg(intent.getStringExtra("message"), intent.getStringExtra("payload"));
                } else{
                    XLog.w("missing intent data");
                }

                // Set only for regular GCM messages, even when the message or payload extra is
                // missing, so the broadcast still counts as handled.
                setResultCode(Activity.RESULT_OK);
            }
        }
    }



    private void processMsg(String message, String payload) {
        try {
            XLog.v("message:"+message+" payload:"+payload);
            JSONObject payloadObj = new JSONObject(payload);

            // A missing "type" key makes get() throw JSONException, which the catch below only
            // logs; unknown types are silently ignored.
            if (payloadObj.get("type").equals("groupMessage")) {
                String huddleId = payloadObj.getString("groupMessageId");
                // The id is recorded as unread before counting, so the count shown includes this
                // message.
                LiveUnreadHuddleTracker.getInstance().addNewUnreadId(huddleId);

                int unreadMsgCount = LiveUnreadHuddleTracker.getInstance().getOfflineUnreadCount();
                LiveHuddleUpdaterAndNotifier.showNewMsgNotification("New Huddle Message", message, huddleId, unreadMsgCount);
            } else if(payloadObj.get("type").equals("event")){
                String eventId = payloadObj.getString("eventId");
                // 1 for quantity as we don't want to show a count number if we don't know how many new items (the other type)
                Notifier.showNewMsgNotification(NotificationType.EVENT, "New Event", message, eventId, 1);
            } else if(payloadObj.get("type").equals("article")){
                String articleId = payloadObj.getString("articleId");
                // 1 for quantity as we don't want to show a count number if we don't know how many new items (the other type)
                Notifier.showNewMsgNotification(NotificationType.ARTICLE, "New Article", message, articleId, 1);
            }

        } catch (Exception e) {
            XLog.w("issue parsing push data");
            e.printStackTrace();
        }
    }


}
