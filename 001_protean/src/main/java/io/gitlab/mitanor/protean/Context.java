/*
 * Defines a running context that exposes its entry point as a function from input P to result R
 * and can be shut down, with factories kept in one shared static registry.
 */
package io.gitlab.mitanor.protean;

import io.gitlab.mitanor.protean.analytics.AggregateStatsListener;
import io.gitlab.mitanor.protean.configuration.Configuration;
import io.gitlab.mitanor.protean.resources.Registry;
import io.gitlab.mitanor.protean.throttle.Throttle;

import java.util.function.Function;

public interface Context<P, R> {


    Registry<Factory> REGISTRY = new Registry<>();

    void shutdown();

    Function<P, R> getEndpoint();

    interface Factory {

        <E, P, R> Context<P, R> newInstance(final String id, final Configuration defaults,
                final AggregateStatsListener<E> stats,
                final EventExecutor<P, R> executor, final Throttle throttle);

    }

}
