/*
 * Lazily builds one shared AppDatabase from the application context and caches it in a static
 * field, using double-checked locking on the class so that concurrent first callers get the same
 * instance.
 */
package com.gallavo.relandicebotcg;

import android.content.Context;

import unnamed.fw0;
import unnamed.iw0;
import unnamed.k21;
import unnamed.te;

public abstract class AppDatabase extends iw0 {
    public abstract te getDao();

    /**
     * Volatile so that a thread which reads it as non-null also sees the fully built object.
     */
    public static volatile AppDatabase instance;

    public static AppDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    Context applicationContext = context.getApplicationContext();
                    // Throws NullPointerException here if getApplicationContext returned null.
                    applicationContext.getClass();
                    if (k21.R("relandice_database")) {
                        throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    }
                    fw0 builder = new fw0(applicationContext);
                    builder.k = false;
                    builder.l = true;
                    instance = (AppDatabase) builder.a();
                }
            }
        }
        return instance;
    }
}
