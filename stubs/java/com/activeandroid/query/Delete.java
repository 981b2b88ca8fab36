// Stand-in for ActiveAndroid's Delete (library not served): new Delete().from(Type.class).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
