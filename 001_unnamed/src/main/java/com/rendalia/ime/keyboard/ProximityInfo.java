package com.rendalia.ime.keyboard;

/** The key layout a suggestion request was made on; the word-list dictionaries do not use it. */
public final class ProximityInfo {
}
