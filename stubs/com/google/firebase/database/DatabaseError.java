// Stands in for firebase-database's DatabaseError (the registries serve no firebase-database).
// DatabaseCallback only names the type as the error of onCancelled; no member of it is called.
package com.google.firebase.database;

public class DatabaseError {
}
