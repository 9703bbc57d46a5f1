package com.gallavo.relandicebotcg;

import b7.t_2;

import app.solritra.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;

public class RelandicecgMessagingService extends FirebaseMessagingService {

    @Override
    public final void d(final t_2 remoteMessage) {
        // A notification is shown only when d() returns non-null; any other message is dropped.
        if (remoteMessage.d() != null) {
            NotificationHelper.show(getApplication(), remoteMessage.d().a);
        }

    }

    @Override
    public final void e() {
    }
}
