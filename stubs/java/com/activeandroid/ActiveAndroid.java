// Stand-in for ActiveAndroid (library not served): the app's SQLite database over android.database.sqlite.
// Each Model class gets its table from its @Table/@Column annotations the first time it is used; values
// always go in as bound parameters.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {
    /** 行号所在的列 */
    static final String ID = "Id";

    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, List<Field>> sTables = new HashMap<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database named by the manifest's AA_DB_NAME meta-data ("Application.db" without it).
     * Called again (a new Application), it reopens and checks the tables anew.
     */
    public static synchronized void initialize(Context context) {
        String name = null;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                name = meta.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A second call closes the open database, opens it again and clears the table cache,
        // whereas ActiveAndroid itself ignores repeat calls once it is initialized.
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = context.openOrCreateDatabase(name != null ? name : "Application.db", Context.MODE_PRIVATE, null);
        sTables.clear();
    }

    /**
     * The rows of the type's table that match where (null: all), in insertion order; at most one
     * when single.
     */
    public static <T extends Model> List<T> select(Class<T> type, String where, final Object[] args, boolean single) {
        String sql = "SELECT * FROM " + tableName(type) + (where != null ? " WHERE " + where : "") + (single ? " LIMIT 1" : "");
        Cursor cursor = database(type).rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                row.setId(cursor.getLong(cursor.getColumnIndex(ID)));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    Class<?> t = field.getType();
                    if (cursor.isNull(index)) {
                        if (!t.isPrimitive()) {
                            field.set(row, null);
                        }
                    } else if (t == int.class || t == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Deletes the rows of the type's table that match where (null: all).
     */
    public static void delete(Class<? extends Model> type, String where, Object[] args) {
        SQLiteStatement statement = database(type).compileStatement(
                "DELETE FROM " + tableName(type) + (where != null ? " WHERE " + where : ""));
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Inserts the model (no row id yet, or its row is gone) or updates its row; returns the row id.
     */
    static Long save(Model model) {
        Class<? extends Model> type = model.getClass();
        SQLiteDatabase db = database(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                Object value = field.get(model);
                String column = field.getAnnotation(Column.class).name();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // Only int and long fields get INTEGER columns; every other value is written
                    // with toString and read back as a String, whereas ActiveAndroid stores
                    // booleans, floating-point numbers, dates and model references in their own
                    // forms.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Long id = model.getId();
        // An id whose row is gone gets a fresh insert, and the model takes the new id;
        // ActiveAndroid's save only updates the row when the model already has an id.
        if (id == null || db.update(tableName(type), values, ID + " = ?", new String[]{id.toString()}) == 0) {
            id = db.insert(tableName(type), null, values);
        }
        return id;
    }

    static void deleteRow(Model model) {
        delete(model.getClass(), ID + " = ?", new Object[]{model.getId()});
    }

    private static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The database, with the type's table created on its first use. */
    private static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) has not been called");
        }
        // Tables are made lazily for each model class with CREATE TABLE IF NOT EXISTS, so a column
        // added later never reaches an existing table; ActiveAndroid creates every model's table
        // when the database is created and changes them through versioned migration scripts.
        if (!sTables.containsKey(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        field.setAccessible(true);
                        fields.add(field);
                        Class<?> t = field.getType();
                        boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class;
                        sql.append(", ").append(column.name()).append(integer ? " INTEGER" : " TEXT");
                    }
                }
            }
            sDatabase.execSQL(sql.append(")").toString());
            sTables.put(type, fields);
        }
        return sDatabase;
    }

    private static synchronized List<Field> columns(Class<? extends Model> type) {
        database(type);
        return sTables.get(type);
    }

    /** Binds each value with its own type: null, whole numbers, decimals, else its text. */
    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Integer || arg instanceof Long || arg instanceof Short || arg instanceof Byte) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else if (arg instanceof Number) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }
}
