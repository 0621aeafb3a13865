package com.prinevia;

/**
 * Gives each entity type its table, asking the table factories it was handed in turn.
 */
public class EntityRegistry implements TableSchema {
    private final TableFactory[] factories;

    public EntityRegistry(TableFactory... factories) {
        this.factories = factories;
    }

    /**
     * The table of the first factory that has one for type.
     */
    public <T> EntityTable<T> tableFor(Class<T> type) {
        for (TableFactory factory : factories) {
            EntityTable<T> table = factory.createTable(this, type);
            if (table != null) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + type.getName());
    }
}
