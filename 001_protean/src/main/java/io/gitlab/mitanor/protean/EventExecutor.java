/*
 * Declares what an executor offers a context, one execute call per payload and a shutdown, and a
 * registry through which Configuration finds the factory named by an executor type's supplier.
 */
package io.gitlab.mitanor.protean;

import io.gitlab.mitanor.protean.analytics.StatsListener;
import io.gitlab.mitanor.protean.configuration.ExecutorOptions;
import io.gitlab.mitanor.protean.event.EventAccessor;
import io.gitlab.mitanor.protean.resources.Registry;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs each payload as an event through a graph and gives back what the result mapper makes of it.
 */
public interface EventExecutor<P, R> {

    Registry<Factory> REGISTRY = new Registry<>();

    R execute(P payload);

    void shutdown();

    interface Factory<E, P, R> {

        /**
         * Configuration passes accessor::initialize as the initializer and an ack listener that
         * reports e2e, releases the throttle and returns events to the cache.
         */
        EventExecutor<P, R> newInstance(String contextName, ExecutorOptions executorOptions, Supplier<E> constructor,
                Graph<E> graph, BiConsumer<E, P> initializer, Consumer<E> ackListener,
                EventAccessor<E, P> eventAccessor, StatsListener<E> statsListener, boolean cleanShutdown,
                Function<E, R> resultMapper);

    }

}
