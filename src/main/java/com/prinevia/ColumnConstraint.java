package com.prinevia;

/**
 * The constraints of a table column (EntityTable.ColumnDef.attributes).
 */
public class ColumnConstraint {
}
