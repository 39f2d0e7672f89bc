package com.solsatra.android.GloftAN2P.solsatra;

/**
 * AppLog under the name that the ciphers and configuration call.
 */
public class Logger extends AppLog {
}
