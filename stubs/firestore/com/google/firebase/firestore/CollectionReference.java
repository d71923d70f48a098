// Stand-in for Firebase's Firestore SDK: a collection of the in-memory store (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(List<DocumentSnapshot> documents) {
        super(documents);
    }

    /** Adds a document with the given fields under a new random id. */
    public void add(Map<String, Object> data) {
        // Gives no Task back, unlike Firestore.
        synchronized (documents) {
            documents.add(new DocumentSnapshot(UUID.randomUUID().toString(), new HashMap<>(data)));
        }
    }
}
