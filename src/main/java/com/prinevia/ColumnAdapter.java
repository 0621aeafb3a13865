/*
 * Converts one column value of type T between a Cursor row and ContentValues, and reports the
 * column's type.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

public interface ColumnAdapter<T> {
    T readValue(Cursor cursor, int index);

    void putValues(T v, String name, ContentValues values);

    EntityTable.ColumnType getColumnType();
}
