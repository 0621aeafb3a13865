package com.prinevia;

/**
 * Base of the entity stores: holds the registry that gives each entity type its table.
 */
public class EntityStore {
    public final EntityRegistry registry;

    public EntityStore(EntityRegistry registry) {
        this.registry = registry;
    }
}
