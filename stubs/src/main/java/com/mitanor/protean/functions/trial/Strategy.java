/*
 * Stand-in for the maker's functions library, which this project may not use: only the members
 * that the project calls, written from its callers (NodeOptions, Node and the retry loop).
 */
package com.mitanor.protean.functions.trial;

import java.util.function.Supplier;

/**
 * How many attempts a retried step may make in all; read by Jackson as {"attempts": n}.
 */
public class Strategy {

    /**
     * One attempt: a step that asks for a retry is not run again.
     */
    public static final Supplier<Strategy> DEFAULT = Strategy::new;

    private int attempts = 1;

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(final int attempts) {
        this.attempts = attempts;
    }
}
