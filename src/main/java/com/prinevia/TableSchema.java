package com.prinevia;

/**
 * The schema a table factory builds its table in: the {@link EntityRegistry} under the name
 * TableFactory gives it.
 */
public interface TableSchema {
}
