/*
 * Holds each context's options as read from JSON and turns them, on request, into contexts built
 * from resources looked up by name. getContext caches each built context. build wires an event
 * source, an optional cache, the stage graph, the stats listeners, an optional throttle and the
 * executor into the context provider's factory. The ack listener built there is where a finished
 * event is reported, the throttle released and the event reused.
 */
package io.gitlab.mitanor.protean.configuration;

import io.gitlab.mitanor.protean.Context;
import io.gitlab.mitanor.protean.EventExecutor;
import io.gitlab.mitanor.protean.Graph;
import io.gitlab.mitanor.protean.Node;
import io.gitlab.mitanor.protean.analytics.AggregateStatsListener;
import io.gitlab.mitanor.protean.analytics.StatsListener;
import io.gitlab.mitanor.protean.event.EventAccessor;
import io.gitlab.mitanor.protean.event.EventCache;
import io.gitlab.mitanor.protean.resources.ResourceLocator;
import io.gitlab.mitanor.protean.throttle.Throttle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The root of the options: each context's options by its name.
 */
@ToString(of = "contexts")
public class Configuration {

    @Getter
    @Setter
    private Map<String, ContextOptions> contexts = Collections.emptyMap();

    /**
     * Filled only by getContext after a build returns; guarded by that method's lock.
     */
    private final Map<String, Context<?, ?>> built = new HashMap<>();

    /**
     * Builds the context of this name from its options on the first call, and gives the same one
     * after that.
     */
    @SuppressWarnings("unchecked")
    public synchronized <P, R> Context<P, R> getContext(final String name, final ResourceLocator locator) {
        Context<?, ?> context = built.get(name);
        // A build that throws puts nothing here, so the next call with this name tries again; the
        // lock is reentrant, so a nested getContext on the same thread does not block.
        if (context == null) {
            context = build(name, Objects.requireNonNull(contexts.get(name), "no context named " + name + " !!"), locator);
            built.put(name, context);
        }
        return (Context<P, R>) context;
    }

    @SuppressWarnings("unchecked")
    private <E, P, R> Context<P, R> build(final String name, final ContextOptions options, final ResourceLocator locator) {
        final EventOptions event = options.getEvent();
        final Function<Props, E> creator = (Function<Props, E>) locator.lookupOrThrow(event.getType().getSupplier(), "Event");
        final Config eventConfig = new Config(event.getType().getConfig());
        final EventAccessor<E, P> accessor = (EventAccessor<E, P>) locator.lookupOrThrow(event.getAccessor(), "EventAccessor");
        final Function<E, R> resultMapper = (Function<E, R>) locator.lookupOrThrow(options.getResultMapper(), "ResultMapper");
        final CacheOptions cacheOptions = event.getCache();
        // Without cache options, cache stays null and every call makes a new event from the
        // creator and the event config; with them, the cache gets the same creator and config, so
        // the events it makes match uncached ones.
        final EventCache<E> cache = cacheOptions == null ? null
                : EventCache.REGISTRY.lookupOrThrow(cacheOptions.getType().getSupplier(), "EventCache")
                        .newInstance(eventConfig, cacheOptions.getSize(), creator, accessor);
        final Supplier<E> constructor = cache == null ? () -> creator.apply(eventConfig) : cache::get;

        final List<Node<E>> nodes = new ArrayList<>();
        for (NodeOptions stage : options.getWorkflow().getStages()) {
            nodes.add(Node.<E>configure().configuration(this).locator(locator).options(stage).get());
        }
        // Graph orders the nodes after their dependencies and throws for an unknown stage or a
        // cycle, which ends the build before any executor is made.
        final Graph<E> graph = new Graph<>(nodes, options.getWorkflow().getDependencies());

        final AnalyticsOptions analytics = options.getAnalytics();
        // With statistics off the aggregate has no listeners, so the stage and e2e reports still
        // made reach nobody.
        final AggregateStatsListener<E> stats = new AggregateStatsListener<>(analytics.isStatistics()
                ? this.<StatsListener<E>>resources(analytics.getListeners(), locator, "StatsListener")
                : List.of());
        final ThrottleOptions throttleOptions = options.getThrottle();
        // All throttle listeners fold into one Consumer<Boolean>: starting from a no-op, andThen
        // chains them, so each change reaches them in listed order.
        final Throttle throttle = throttleOptions == null ? null
                : Throttle.REGISTRY.lookupOrThrow(throttleOptions.getType().getSupplier(), "Throttle")
                        .newInstance(new Config(throttleOptions.getType().getConfig()),
                                this.<Consumer<Boolean>>resources(throttleOptions.getListeners(), locator, "ThrottleListener")
                                        .stream().reduce(active -> { }, Consumer::andThen));
        // The acknowledgement reports the whole run as "e2e", releases the throttle and gives the
        // event back to the cache.
        final Consumer<E> ackListener = e -> {
            // Reported before the event goes back to the cache, because after put another call
            // could take and reinitialize it.
            stats.eventProcessed(name, e, "e2e", accessor.getStartEpochMillis(e), System.currentTimeMillis());
            if (throttle != null)
                throttle.release();
            if (cache != null)
                cache.put(e);
        };
        final EventExecutor.Factory<E, P, R> executorFactory = EventExecutor.REGISTRY.lookupOrThrow(options.getExecutor().getType().getSupplier(), "EventExecutor");
        // The same accessor serves as the initializer, via accessor::initialize, and as the
        // accessor itself.
        final EventExecutor<P, R> executor = executorFactory.newInstance(name, options.getExecutor(), constructor, graph, accessor::initialize, ackListener, accessor,
                        stats, options.isCleanShutdown(), resultMapper);
        return Context.REGISTRY.lookupOrThrow(options.getProvider(), "Context")
                .newInstance(name, this, stats, executor, throttle);
    }

    /**
     * Each option's supplier names a Function of Props, given a Config of the option's config.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> resources(final List<GenericOptions> options, final ResourceLocator locator, final String type) {
        // Keeps the order of the options; each resource gets its own Config copy of its option's
        // config.
        return options.stream()
                .map(o -> ((Function<Props, T>) locator.lookupOrThrow(o.getSupplier(), type)).apply(new Config(o.getConfig())))
                .collect(Collectors.toList());
    }

}
