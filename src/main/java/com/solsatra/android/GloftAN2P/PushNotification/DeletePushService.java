/*
 * Background service that passes each intent it receives to LaunchPNClearStack on the service's
 * worker thread.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class DeletePushService extends IntentService
{
    public DeletePushService() {
        super("hello");
    }
    
    protected void onHandleIntent(final Intent intent) {
        SimplifiedAndroidUtils.LaunchPNClearStack(this, intent);
    }
}
