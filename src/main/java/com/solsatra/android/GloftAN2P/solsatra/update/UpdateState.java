/*
 * States of the updater's polling loop, which stops at ST_DONE or ST_ERROR.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

enum UpdateState {
    ST_NEW_VERSION_CHECK,




    ST_NEW_VERSION_WAIT,




    ST_NEW_VERSION_CONFIRMATION,




    ST_NEW_VERSION_DOWNLOAD,




    ST_NEW_VERSION_ERROR,




    ST_NEW_VERSION_MOBILE_DATA_DOWNLOAD,




    ST_DONE,




    ST_ERROR
}
