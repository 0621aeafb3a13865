/*
 * Creates an EntityTable for a given schema and element class.
 */
package com.prinevia;

public interface TableFactory {
    <T> EntityTable<T> createTable(TableSchema tableSchema, Class<T> type);
}
