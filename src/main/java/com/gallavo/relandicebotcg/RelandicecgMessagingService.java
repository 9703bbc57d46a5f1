package com.gallavo.relandicebotcg;

import app.solritra.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RelandicecgMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        // A notification is shown only when getNotification() returns non-null; any other message
        // is dropped.
        if (remoteMessage.getNotification() != null) {
            NotificationHelper.show(getApplication(), remoteMessage.getNotification().getTitle());
        }

    }

    @Override
    public final void onDeletedMessages() {
    }
}
