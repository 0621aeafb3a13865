/*
 * Describes how objects of type T map onto a database table: its name, its column definitions, row
 * id access, and conversion to ContentValues and from a Cursor.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface EntityTable<T> {

    class ColumnDef {
        public final String name;
        public final ColumnType type;
        public final ColumnConstraint attributes;

        public ColumnDef(String name, ColumnType type, ColumnConstraint attributes) {
            this.name = name;
            this.type = type;
            this.attributes = attributes;
        }

        @Override
        public boolean equals(Object o) {
            // Equality ignores attributes: two defs match on name and type. A def also equals a
            // String holding its name, so def.equals("id") is true for a column named id.
            if (o instanceof ColumnDef) {
                ColumnDef c = (ColumnDef) o;
                return c.name.equals(name) && c.type == type;
            }
            if (o instanceof String) {
                return name.equals(o);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Hashes only the name, so defs that are equal by name and type always share a hash.
            return name.hashCode() * 37;
        }
    }

    String getTableName();

    List<ColumnDef> getColumns();

    Long getId(T element);

    void setId(Long rowId, T element);

    void toValues(T element, ContentValues values);

    T fromCursor(Cursor cursor);

    enum ColumnType {TEXT, INTEGER, REAL, BLOB, JOIN}
}
