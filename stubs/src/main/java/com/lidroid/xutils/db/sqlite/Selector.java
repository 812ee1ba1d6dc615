package com.lidroid.xutils.db.sqlite;

/**
 * Replaces xUtils' query builder (outside code that cannot be had): the callers select every row of
 * an entity's table, so it holds only the entity class.
 */
public final class Selector {

    private final Class<?> entityType;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }
}
