// Stand-in for Firebase's Firestore SDK: a query over a collection of the in-memory store, with the
// ordering, limit and cursors of a Firestore query (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final List<DocumentSnapshot> documents;
    private String field;
    private Direction direction = Direction.ASCENDING;
    private long limit = Long.MAX_VALUE;
    private DocumentSnapshot startAfter, endBefore;

    Query(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    private Query copy() {
        Query query = new Query(documents);
        query.field = field;
        query.direction = direction;
        query.limit = limit;
        query.startAfter = startAfter;
        query.endBefore = endBefore;
        return query;
    }

    /** Documents that lack the field are left out, as Firestore leaves them out of an ordered query. */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.field = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Accepts zero or less; Firestore throws on a limit that isn't positive.
        query.limit = limit;
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        Query query = copy();
        query.endBefore = snapshot;
        return query;
    }

    /** Ordered by the field, then by document id, both in the query's direction. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<DocumentSnapshot> order() {
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        Comparator<DocumentSnapshot> order = field == null ? byId
                : Comparator.comparing((DocumentSnapshot document) -> (Comparable) document.get(field)).thenComparing(byId);
        return direction == Direction.DESCENDING ? order.reversed() : order;
    }

    public Task<QuerySnapshot> get(Source source) {
        // Source is ignored; Firestore honours it.
        Comparator<DocumentSnapshot> order = order();
        List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (documents) {
            for (DocumentSnapshot document : documents) {
                if ((field == null || document.get(field) != null)
                        && (startAfter == null || order.compare(document, startAfter) > 0)
                        && (endBefore == null || order.compare(document, endBefore) < 0)) {
                    result.add(document);
                }
            }
        }
        result.sort(order);
        return Tasks.forResult(new QuerySnapshot(result.subList(0, (int) Math.min(limit, result.size()))));
    }
}
