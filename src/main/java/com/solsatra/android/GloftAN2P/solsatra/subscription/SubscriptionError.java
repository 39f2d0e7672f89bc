/*
 * Error codes read back from the validator's getError to pick a popup and a redirect; fromName
 * throws for unmatched names.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

public enum  SubscriptionError {
    ERROR_NONE,
    ERROR_NO_SUBSCRIPTION,
    ERROR_USER_PENDING,
    ERROR_NO_SUB_CLIENT_ID,
    ERROR_SERVER_REPONSE_INVALID,
    ERROR_NO_NETWORK,
    ERROR_LICENSE_EXPIRED;

    public static SubscriptionError fromName(String name){
        return valueOf(SubscriptionError.class, name);
    }


    public static SubscriptionError[] getAll(){
        return values().clone();
    }

}
