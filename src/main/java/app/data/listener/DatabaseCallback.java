/*
 * Interface for receiving database change events, or a DatabaseError when the listen is cancelled.
 */
package app.data.listener;

public interface DatabaseCallback {

    void onDataChange(ChangeEvent change);
    void onCancelled(com.google.firebase.database.DatabaseError error);
}
