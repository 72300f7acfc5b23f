/*
 * Moves byte arrays to and from Firebase Storage and reports results through caller-set callbacks.
 * A StorageTransfer holds the root reference plus success and failure callback/data pairs. These
 * must be assigned before download or upload, because they are read when the task completes.
 * Downloads can pass the bytes through AppUtils.decodeBytes, and uploads pass them through
 * AppUtils.encodeBytes first.
 */
package com.jalbevex.bloodtype;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class StorageHelper {
    public static class StorageTransfer {
        StorageReference storageReference;
        AppUtils.CallbackResult<Object> successData;
        AppUtils.ResultCallback successCallback;
        AppUtils.CallbackResult<Object> failureData;
        AppUtils.ResultCallback failureCallback;

        public StorageTransfer() {
            try {
                // If the Firebase instance cannot be obtained, the exception is printed and
                // storageReference stays null.
                storageReference = FirebaseStorage.getInstance().getReference();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public StorageReference getStorageReference() {
            return storageReference;
        }

        public void download(StorageReference storageRef) {
            // Defaults to decoding the downloaded bytes.
            download(storageRef, true);
        }

        public void download(StorageReference storageRef, final boolean useDecoder) {
            if (storageRef == null) return;
            // Reads at most 1024 * 1024 = 1,048,576 bytes; a larger object makes the task fail and
            // reach the failure listener.
            storageRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // The result carries the bytes in slot 0 and successData attached through
                    // setListener; with no successCallback the bytes are dropped.
                    if (successCallback != null) {
                        AppUtils.CallbackResult<Object> data = new AppUtils.CallbackResult<>();
                        if (useDecoder) AppUtils.decodeBytes(bytes);
                        data.setAt(0, bytes);
                        if (successData != null) data.setListener(successData);
                        successCallback.onResult(data);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Handle any errors
                    if (failureCallback != null) {
                        AppUtils.CallbackResult<Object> data = new AppUtils.CallbackResult<>();
                        // The exception goes in slot 0, matching the slot the success path uses
                        // for the bytes.
                        data.setAt(0, exception);
                        if (failureData != null) data.setListener(failureData);
                        failureCallback.onResult(data);
                    }
                }
            });
        }

        public void upload(byte[] bytes, StorageReference storageRef) {
            // A null array or reference returns at once without calling either callback.
            if (bytes == null || storageRef == null) return;
            AppUtils.encodeBytes(bytes);
            UploadTask uploadTask = storageRef.putBytes(bytes);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Handle unsuccessful uploads
                    Log.d("ContentValues", exception.getMessage());
                    if (failureCallback != null) {
                        AppUtils.CallbackResult<Object> data = new AppUtils.CallbackResult<>();
                        data.setAt(0, exception);
                        if (failureData != null) data.setListener(failureData);
                        failureCallback.onResult(data);
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    if (successCallback != null) {
                        // Unlike download, the success callback gets successData itself rather
                        // than a new result, so it receives null if successData was never set.
                        successCallback.onResult(successData);
                    }
                }
            });
        }
    }
}
