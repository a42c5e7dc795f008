package com.rendalia.util;

/**
 * Marker: the names of this class and its members must survive shrinking (they are reached by
 * name, e.g. from JavaScript).
 */
public interface Unobfuscatable {
}
