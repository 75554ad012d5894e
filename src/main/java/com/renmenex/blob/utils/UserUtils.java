/*
 * Deep-copies an object graph by writing it to an in-memory byte array with Java serialization and
 * reading it straight back.
 */
package com.renmenex.blob.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserUtils {
    /**
     * A copy sharing nothing with the original, made by serializing it; null if it can't be.
     */
    public static Object deepCopy(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // The stream is closed before toByteArray so its buffered data has been flushed
                // into bytes. A non-Serializable object fails here with an IOException and yields
                // null.
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
