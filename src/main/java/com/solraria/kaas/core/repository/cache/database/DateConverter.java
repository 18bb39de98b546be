package com.solraria.kaas.core.repository.cache.database;

/**
 * Room's Date type converter for virtual_key (missing from the tree). VirtualKeyDaoImpl writes its
 * conversions out inline (epoch milliseconds, NULL for a null Date), so no member is called.
 */
public class DateConverter {
}
