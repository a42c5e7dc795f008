/*
 * Stand-in for the analytics SDK's match list that MatchFinder fills (a lengths, b distances,
 * c count).
 */
package com.tendcloud.tenddata;

public class cm {

    public final int[] a;
    public final int[] b;
    public int c;

    public cm(int countMax) {
        a = new int[countMax];
        b = new int[countMax];
    }
}
