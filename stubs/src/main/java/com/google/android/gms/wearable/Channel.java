// Stand-in for Google Play services' Channel (not served by any registry). A channel opened to a
// node delivers a sent file's bytes to that node's received list; a channel that a run makes with
// a path and bytes is an incoming one, whose receiveFile writes those bytes (no bytes: the
// transfer fails).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Channel {

    private final Node node;
    private final String path;
    private final byte[] data;

    public Channel(String path, byte[] data) {
        this.node = null;
        this.path = path;
        this.data = data;
    }

    Channel(Node node, String path) {
        this.node = node;
        this.path = path;
        this.data = null;
    }

    public String getPath() {
        return path;
    }

    public PendingResult<Status> sendFile(GoogleApiClient client, Uri uri) {
        try {
            node.received().add(new MessageEvent(path, Files.readAllBytes(Paths.get(uri.getPath()))));
            return new PendingResult<>(Status.SUCCESS);
        } catch (IOException e) {
            return new PendingResult<>(Status.FAILURE);
        }
    }

    public PendingResult<Status> receiveFile(GoogleApiClient client, Uri uri, boolean append) {
        if (data == null) {
            return new PendingResult<>(Status.FAILURE);
        }
        try (FileOutputStream out = new FileOutputStream(uri.getPath(), append)) {
            out.write(data);
            return new PendingResult<>(Status.SUCCESS);
        } catch (IOException e) {
            return new PendingResult<>(Status.FAILURE);
        }
    }

    public PendingResult<Status> close(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }
}
