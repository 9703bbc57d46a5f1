/*
 * Concrete AppDatabase supplying the hook methods of iw0. a builds a ca0 from this database, two
 * empty maps and the name bet_history. b returns a ga bound to this database, c and f return empty
 * collections, and g maps te to an empty list. getDao lazily creates one te per database instance.
 */
package com.gallavo.relandicebotcg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ca0;
import unnamed.ga;
import unnamed.te;
import unnamed.zv;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Read without locking on the fast path in getDao; being volatile guarantees that a te
     * published inside the lock is seen fully built.
     */
    public volatile te dao;

    @Override
    public final ca0 a() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new ca0(this, hashMap, hashMap2, "bet_history");
    }

    @Override
    public final zv b() {
        return new ga(this);
    }

    @Override
    public final List c(LinkedHashMap linkedHashMap) {
        return new ArrayList();
    }

    @Override
    public final Set f() {
        return new HashSet();
    }

    @Override
    public final Map g() {
        HashMap hashMap = new HashMap();
        hashMap.put(te.class, Collections.EMPTY_LIST);
        return hashMap;
    }

    @Override
    public final te getDao() {
        te result;
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new te(this);
            }
            result = this.dao;
        }
        return result;
    }
}
