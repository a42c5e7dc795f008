package com.rendalia.ime.annotations;

/** Marks a member kept public for tests. */
public @interface UsedForTesting {
}
