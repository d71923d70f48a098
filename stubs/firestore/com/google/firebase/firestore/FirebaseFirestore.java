// Stand-in for Firebase's Firestore SDK, which no registry here serves and whose server can't be
// had: an in-memory store of collections, queried on this device.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, List<DocumentSnapshot>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public synchronized CollectionReference collection(String collectionPath) {
        return new CollectionReference(collections.computeIfAbsent(collectionPath, path -> new ArrayList<>()));
    }

    /** Empties the store. */
    public synchronized Task<Void> clearPersistence() {
        // Drops all documents; Firestore clears only its local cache.
        collections.clear();
        return Tasks.forResult(null);
    }
}
