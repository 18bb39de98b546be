/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package com.solraria.kaas.core.repository.cache.database;

public final class EmptyDatabaseHolder {
}
