// Stand-in for a Firebase error: why a read failed (the in-process store never fails).
package com.google.firebase.database;

public class DatabaseError {
}
