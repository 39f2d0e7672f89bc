package com.solsatra.android.GloftAN2P.solsatra.net;

/**
 * The header in front of a GLOT binary body: tag 1, the protocol version 3, and the body's
 * SHA-1 as a string.
 */
public class PayloadEncoder {

    public static final int HEADER_TAG = 1;
    public static final int VERSION = 3;

    private final String bodySha1;

    public PayloadEncoder(String bodySha1) {
        this.bodySha1 = bodySha1;
    }

    public void encode(BinaryWriter writer) {
        writer.writeTag(HEADER_TAG);
        writer.writeInt(VERSION, true);
        writer.writeString(bodySha1);
    }
}
