package com.solsatra.android.GloftAN2P.solsatra.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian writer of the GLOT binary stream. A tag is one byte (18 map, 19 stream, 2 event);
 * each value carries a type byte first, and a raw int (a count) has none. Strings are a length
 * and UTF-8 bytes.
 */
public class BinaryWriter {

    public static final int TYPE_INT = 4;
    public static final int TYPE_LONG = 5;
    public static final int TYPE_FLOAT = 6;
    public static final int TYPE_DOUBLE = 7;
    public static final int TYPE_STRING = 8;
    public static final int TYPE_ENCRYPTED_STRING = 9;
    /**
     * Repeating XOR key of an encrypted string.
     */
    private static final byte[] KEY = "JavaGLOTv3".getBytes(StandardCharsets.US_ASCII);

    private final DataOutputStream out;

    public BinaryWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void writeTag(int tag) {
        write(() -> out.writeByte(tag));
    }

    /**
     * @param raw true for a count, written without its type byte
     */
    public void writeInt(int value, boolean raw) {
        write(() -> {
            if (!raw) out.writeByte(TYPE_INT);
            out.writeInt(value);
        });
    }

    public void writeLong(long value) {
        write(() -> {
            out.writeByte(TYPE_LONG);
            out.writeLong(value);
        });
    }

    public void writeFloat(float value) {
        write(() -> {
            out.writeByte(TYPE_FLOAT);
            out.writeFloat(value);
        });
    }

    public void writeDouble(double value) {
        write(() -> {
            out.writeByte(TYPE_DOUBLE);
            out.writeDouble(value);
        });
    }

    public void writeString(String value) {
        writeBytes(TYPE_STRING, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeEncryptedString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= KEY[i % KEY.length];
        writeBytes(TYPE_ENCRYPTED_STRING, bytes);
    }

    private void writeBytes(int type, byte[] bytes) {
        write(() -> {
            out.writeByte(type);
            out.writeInt(bytes.length);
            out.write(bytes);
        });
    }

    private interface Write {
        void run() throws IOException;
    }

    private void write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
