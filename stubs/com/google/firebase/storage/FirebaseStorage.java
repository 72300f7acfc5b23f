/* Stand-in for Firebase Storage, which Maven Central does not serve: the bucket is the folder named by the
 * system property storage.dir; with it unset every transfer fails, as with an unreachable server. */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        // A new instance each call, unlike Firebase's one shared instance.
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
