/* Stand-in for Firebase Storage, which Maven Central does not serve: the bucket is the folder named by the
 * system property storage.dir; with it unset every transfer fails, as with an unreachable server. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public class TaskSnapshot {
    }

    UploadTask(Exception exception) {
        super(null, exception);
    }

    /**
     * Gives a snapshot even when failed, unlike Firebase, which throws.
     */
    @Override
    public TaskSnapshot getResult() {
        return new TaskSnapshot();
    }
}
