/*
 * States of the subscription check loop; fromName throws for any name that matches no constant.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

enum CheckState {
    ST_SUBSCRIPTION_CHECK,
    ST_DONE;


    public static CheckState fromName(String name){
        return valueOf(CheckState.class, name);
    }


    public static CheckState[] getAll(){
        return values().clone();
    }
}
