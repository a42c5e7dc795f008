package com.rendalia.util;

/**
 * Marker: the field names of this class must survive shrinking (they are mapped by name to
 * database columns and JSON).
 */
public interface FieldUnobfuscatable {
}
