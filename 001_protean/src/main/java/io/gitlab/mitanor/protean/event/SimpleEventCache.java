package io.gitlab.mitanor.protean.event;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Props;
import io.gitlab.mitanor.protean.resources.Registrar;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.Function;

/**
 * Keeps up to size events for reuse; get() makes a new one from the creator when none is kept.
 */
public class SimpleEventCache<E> implements EventCache<E> {

    public static class _Registrar implements Registrar {
        static {
            REGISTRY.register(TYPE, SimpleEventCache::new);
        }

        @Override
        public String toString() {
            return "SimpleEventCache::Registrar";
        }
    }

    public static final String TYPE = "protean::event::cache::simple";

    private final Queue<E> events;

    private final Function<Props, E> creator;

    private final Config config;

    /**
     * The config is the one that the creator makes events with.
     */
    private SimpleEventCache(Config config, int size, Function<Props, E> creator, EventAccessor<E, ?> accessor) {
        this.events = new ArrayBlockingQueue<>(size);
        this.creator = creator;
        this.config = config;
    }

    @Override
    public E get() {
        final E event = tryGet();
        return event == null ? creator.apply(config) : event;
    }

    @Override
    public E tryGet() {
        return events.poll();
    }

    /**
     * An event beyond the size is dropped.
     */
    @Override
    public void put(E obj) {
        events.offer(obj);
    }
}
