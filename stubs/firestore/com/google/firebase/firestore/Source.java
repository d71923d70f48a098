// Stand-in for Firebase's Firestore SDK: where a query reads from; the in-memory store is the only
// source (see FirebaseFirestore).
package com.google.firebase.firestore;

/**
 * Lacks SERVER, CACHE.
 */
public enum Source { DEFAULT }
