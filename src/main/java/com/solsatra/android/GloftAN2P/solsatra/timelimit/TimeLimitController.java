package com.solsatra.android.GloftAN2P.solsatra.timelimit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solsatra.android.GloftAN2P.MainActivity;
import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.AlertExpireTime;
import com.solsatra.android.GloftAN2P.solsatra.core.GameContext;
import com.solsatra.android.GloftAN2P.solsatra.storage.LocalStorage;
import com.solsatra.android.GloftAN2P.solsatra.subscription.SubscriptionValidator;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;
import com.solsatra.android.GloftAN2P.solsatra.util.SecureStore;

/**
 * The time control. While the game plays, it waits for the end of the paid time that the
 * subscription check stored (AYCE_ExpireTime, on the elapsedRealtime clock). Then it ends the game
 * and shows AlertExpireTime with the subscription's texts. With no stored time, or an unreadable
 * one, the time is up at once.
 */
public class TimeLimitController {

    private static final String TAG = "TimeLimitController";

    /**
     * The provider that serves the popup sounds from the assets.
     */
    public static Uri assetProviderUri = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    /**
     * Called on every foreground tick; only the first one arms the limit.
     */
    public synchronized void start() {
        if (started) return;
        started = true;
        Context context = GameContext.getContext();
        assetProviderUri = Uri.parse("content://" + context.getPackageName() + ".assets");
        AlertExpireTime.loadSounds(assetProviderUri);
        long left = expireClockTime() - SystemClock.elapsedRealtime();
        AppLog.logInfo(TAG, "Play time left: " + left);
        handler.postDelayed(this::timeUp, Math.max(0, left));
    }

    private long expireClockTime() {
        String saved = LocalStorage.getInstance().get("AYCE_ExpireTime" + AppContext.getInstance().getString("SUB-CLIENT-ID"));
        try {
            return Long.parseLong(SecureStore.getInstance().decrypt(saved).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private void timeUp() {
        // The validator of this launch keeps the texts of the server's answer.
        SubscriptionValidator validator = SubscriptionValidator.getInstance() != null ? SubscriptionValidator.getInstance() : new SubscriptionValidator();
        WrapperStrings strings = WrapperStrings.getInstance();
        String description = validator.getExpirationText();
        String button = validator.getShopButtonText();
        boolean licenseExpired = validator.isLicenseExpired();
        if (licenseExpired) description = validator.getLicenseExpiredText();
        Intent intent = new Intent(GameContext.getContext(), AlertExpireTime.class)
                .putExtra("errorMessage", strings.getString("SUB_EXPIRED_TITLE"))
                .putExtra("errorMessageDes", TextUtils.isEmpty(description) ? strings.getString("SUB_PERIOD_IS_OVER") : description)
                .putExtra("btnOKText", TextUtils.isEmpty(button) ? strings.getString("OK") : button)
                .putExtra("errorType", licenseExpired ? 1 : 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppLog.logInfo(TAG, "Play time is up");
        if (MainActivity.instance != null) MainActivity.instance.finish();
        GameContext.getContext().startActivity(intent);
    }
}
