package com.prinevia;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of a cursor as entities through their table.
 */
public class EntityCursor<T> {
    private final Cursor cursor;
    private final EntityTable<T> table;

    public EntityCursor(Cursor cursor, EntityTable<T> table) {
        this.cursor = cursor;
        this.table = table;
    }

    /**
     * The first row as an entity, or null when the cursor has no rows.
     */
    public T first(boolean close) {
        try {
            return cursor.moveToFirst() ? table.fromCursor(cursor) : null;
        } finally {
            if (close) {
                cursor.close();
            }
        }
    }

    /**
     * Every row as an entity, in the cursor's order.
     */
    public List<T> list(boolean close) {
        List<T> entities = new ArrayList<>();
        try {
            for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                entities.add(table.fromCursor(cursor));
            }
        } finally {
            if (close) {
                cursor.close();
            }
        }
        return entities;
    }
}
