/*
 * Base activity that finishes itself when the app-specific finish broadcast arrives, so a single
 * broadcast can close every open instance of its subclasses. The receiver is registered in
 * onCreate and unregistered in onDestroy. receiverRegistered keeps unregisterFinishReceiver from
 * unregistering a receiver that was never registered or has already been removed.
 */
package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseActivity extends Activity {

    /**
     * Shared by all instances and built once when the class loads; its single action must match
     * the string that FinishReceiver compares.
     */
    public final static IntentFilter finishFilter = createIntentFilter();

    private BroadcastReceiver finishReceiver = new FinishReceiver();

    private static IntentFilter createIntentFilter() {
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING.com.solsatra.android.GloftAN2P");
        return finishFilter;
    }


    private boolean receiverRegistered = false;

    protected void registerFinishReceiver() {

        receiverRegistered = true;
        registerReceiver(finishReceiver, finishFilter);
    }

    /**
     * A second call does nothing, because the flag is cleared before the first unregister.
     */
    protected void unregisterFinishReceiver() {

        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(finishReceiver);
        }
    }


    // Receives the finish broadcast and finishes the activity
    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // first check too if intent action corresponds to a finish action
            if (intent.getAction().equals("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING.com.solsatra.android.GloftAN2P")) {
                // Calls finish() on the enclosing BaseActivity, since FinishReceiver is an inner
                // class bound to that instance.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts each new instance with the flag cleared before registerFinishReceiver sets it.
        receiverRegistered = false;

        super.onCreate(savedInstanceState);

        // start listening to intents to finish
        registerFinishReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregister when destroying the activity
        unregisterFinishReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
