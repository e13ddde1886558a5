/*
 * Stand-in for the maker's functions library, which this project may not use: only the members
 * that the project calls, written from its caller (Node.evaluateFilter).
 */
package com.mitanor.protean.functions.streams;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * {@code If.test(p).then(f).orElse(g)} is the function that applies f where p holds, else g.
 */
public final class If<T> {

    private final Predicate<T> predicate;

    private If(final Predicate<T> predicate) {
        this.predicate = predicate;
    }

    public static <T> If<T> test(final Predicate<T> predicate) {
        return new If<>(predicate);
    }

    public <R> Then<R> then(final Function<T, R> then) {
        return new Then<>(then);
    }

    public final class Then<R> {

        private final Function<T, R> then;

        private Then(final Function<T, R> then) {
            this.then = then;
        }

        public Function<T, R> orElse(final Function<T, R> otherwise) {
            return t -> predicate.test(t) ? then.apply(t) : otherwise.apply(t);
        }
    }
}
