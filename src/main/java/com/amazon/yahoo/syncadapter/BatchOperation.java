/*
 * Collects ContentProviderOperations in order and sends them to the contacts authority in one
 * applyBatch call. Callers add operations, can read size for how many are queued, then call
 * execute, which empties the queue so the same object can be filled again.
 */
package com.amazon.yahoo.syncadapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Queues ContentProviderOperations and applies them to the contacts provider in one batch.
 */
public class BatchOperation {
    private final ContentResolver mResolver;
    /**
     * Pending operations in the order added; applyBatch applies them in this order, so back
     * references that name an earlier operation by its index stay valid.
     */
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<ContentProviderOperation>();

    public BatchOperation(ContentResolver resolver) {
        mResolver = resolver;
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    /**
     * Applies the queue in one applyBatch and empties it; an empty queue sends nothing.
     */
    public void execute() {
        if (mOperations.size() == 0) {
            return;
        }
        try {
            mResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
        } catch (OperationApplicationException e) {
            // Failures are logged and not thrown, so the caller gets no signal that the batch did
            // not apply.
            Log.e(Constants.LOG_TAG, "storing contact data failed", e);
        } catch (RemoteException e) {
            Log.e(Constants.LOG_TAG, "storing contact data failed", e);
        }
        // Cleared after a failure too, so failed operations are dropped rather than sent again
        // with the next batch.
        mOperations.clear();
    }
}
