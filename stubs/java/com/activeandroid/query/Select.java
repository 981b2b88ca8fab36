// Stand-in for ActiveAndroid's Select (library not served): new Select().from(Type.class).where(...).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
