// Stand-in for ActiveAndroid's query builder (library not served): the FROM/WHERE part of a Select or
// Delete, run by com.activeandroid.ActiveAndroid with the values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** clause with ? placeholders, args their values in order */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    /** Select: the matching rows. Delete: removes them and returns an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            ActiveAndroid.delete(mType, mWhere, mArgs);
            return new ArrayList<>();
        }
        return (List<T>) ActiveAndroid.select(mType, mWhere, mArgs, false);
    }

    /** The first matching row, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<? extends Model> rows = ActiveAndroid.select(mType, mWhere, mArgs, true);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }
}
