// Stand-in for ActiveAndroid's Model (library not served): a row of the table that the subclass's
// @Table names, saved and deleted through com.activeandroid.ActiveAndroid.
package com.activeandroid;

public abstract class Model {
    /**
     * 行号, null until saved. Not called "id": Gson also fills these classes and some map a JSON "id"
     * onto a field of their own.
     */
    private Long mId;

    public Long getId() {
        return mId;
    }

    void setId(Long id) {
        mId = id;
    }

    public final Long save() {
        mId = ActiveAndroid.save(this);
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.deleteRow(this);
            mId = null;
        }
    }
}
