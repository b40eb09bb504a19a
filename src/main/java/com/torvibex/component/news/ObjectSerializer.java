/*
 * serialize and deserialize are inverses: Java serialization bytes are encoded as Base64 without
 * line breaks, so the result fits in one preference string. A string that serialize did not make
 * fails with an exception from Base64.decode or readObject.
 */
package com.torvibex.component.news;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns an object into a Base64 string of its Java serialization, for keeping it in preferences,
 * and back.
 */
public final class ObjectSerializer {

    public static String serialize(final Serializable object) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream, so the byte array is complete before it is encoded.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(final String text) throws IOException, ClassNotFoundException {
        final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
