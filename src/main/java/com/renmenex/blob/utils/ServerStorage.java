/*
 * Persists the player's saved servers as one serialized ArrayList in the app's files directory.
 * save writes synchronously on the calling thread and drops the add-new row. loadSaved later reads
 * the same file on the main looper and always hands its callback a list, never null.
 */
package com.renmenex.blob.utils;

import android.os.Handler;
import android.os.Looper;

import com.renmenex.blob.AppController;
import com.renmenex.blob.adapter.ServersListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The player's saved servers, kept in a file of the app. The "add new" row is not saved.
 */
public class ServerStorage {
    private static final String FILE_NAME = "saved_servers";

    private static File getFile() {
        return new File(AppController.getAppContext().getFilesDir(), FILE_NAME);
    }

    /**
     * Reads the saved list and hands it to the callback on the main thread, after the caller's
     * current message; a missing or unreadable file gives an empty list.
     */
    public static void loadSaved(Consumer<ArrayList<ServersListAdapter.ServerInfo>> callback) {
        // The read runs on the main thread after the caller's current message, so the callback
        // never fires before loadSaved returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<ServersListAdapter.ServerInfo> list = new ArrayList<>();
            File file = getFile();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    // A ClassCastException on a later element leaves the earlier ones in the list.
                    // A failed readObject leaves the list empty.
                    for (Object item : (ArrayList<?>) in.readObject())
                        list.add((ServersListAdapter.ServerInfo) item);
                } catch (IOException | ClassNotFoundException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
            callback.accept(list);
        });
    }

    public static void save(ServersListAdapter.ServerGroup group) {
        ArrayList<ServersListAdapter.ServerInfo> list = new ArrayList<>();
        for (ServersListAdapter.ServerInfo server : group.servers)
            if (!server.isAddNew) list.add(server);
        // FileOutputStream truncates the file, so each save replaces the whole list. A ServerInfo
        // that is not Serializable throws NotSerializableException, which is an IOException and is
        // only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            out.writeObject(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
