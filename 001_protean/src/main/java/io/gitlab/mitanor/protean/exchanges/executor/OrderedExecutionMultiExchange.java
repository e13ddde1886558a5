/*
 * Makes the parent's lazy-route mode public: its one member is a constructor that forwards
 * lazyRoutes, so a route's worker thread can wait for the route's first message.
 */
package io.gitlab.mitanor.protean.exchanges.executor;

import io.gitlab.mitanor.protean.Processor;
import io.gitlab.mitanor.protean.exchanges.MessageExchange;

import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * Takes writers from several threads; with lazyRoutes, a route's worker starts on its first
 * message.
 */
public class OrderedExecutionMultiExchange<E> extends OrderedExecutionSingleExchange<E> {

    public OrderedExecutionMultiExchange(String name, int concurrency, int capacity,
            IntFunction<MessageExchange<E>> exchangeSupplier, Supplier<Processor<E>> processorSupplier,
            ToIntFunction<E> orderResolver, boolean lazyRoutes) {
        // The parent builds every route and worker here; with lazyRoutes true, none of them is
        // started yet.
        super(name, concurrency, capacity, exchangeSupplier, processorSupplier, orderResolver, lazyRoutes);
    }
}
