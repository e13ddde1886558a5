/*
 * Stand-in for the maker's functions library, which this project may not use: only the member
 * that the project calls, written from its caller (Node.validate).
 */
package com.mitanor.protean.functions.maths;

import java.util.function.IntPredicate;

public final class Mathematician {

    /**
     * True for 1, 2, 4, 8 and every other power of two; false for 0, negatives and the rest.
     */
    public static final IntPredicate isPowerOfTwo = n -> n > 0 && (n & (n - 1)) == 0;

    private Mathematician() {
    }
}
