/*
 * Base for tasks that hand an Integer result back on the UI thread, where subclasses override
 * onPostExecute or onCancelled to receive it.
 */
package com.solsatra.android.GloftAN2P.PushNotification;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

public abstract class AsyncTask
{
    /**
     * Read on the UI thread when the result is posted; once true, onCancelled runs instead of
     * onPostExecute.
     */
    private boolean cancelled = false;
    
    // Delivers the result on the UI thread, or reports the cancellation instead.
    private void postResult(final Integer result) {
        SUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by either callback are swallowed here, so they never propagate
                // on the UI thread.
                try {
                    if (AsyncTask.this.cancelled) {
                        AsyncTask.this.onCancelled();
                        return;
                    }
                    AsyncTask.this.onPostExecute(result);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    
    protected void onCancelled() {
    }
    
    protected void onPostExecute(final Integer result) {
    }
}
