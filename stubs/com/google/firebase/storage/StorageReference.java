/* Stand-in for Firebase Storage, which Maven Central does not serve: the bucket is the folder named by the
 * system property storage.dir; with it unset every transfer fails, as with an unreachable server. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A path in the bucket; transfers run at once and their listeners on the main thread. */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            File file = file();
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException(path + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return new Task<>(Files.readAllBytes(file.toPath()), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(null);
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    private File file() throws IOException {
        String bucket = System.getProperty("storage.dir");
        if (bucket == null || bucket.isEmpty()) {
            throw new IOException("storage server unreachable");
        }
        return new File(bucket, path);
    }
}
