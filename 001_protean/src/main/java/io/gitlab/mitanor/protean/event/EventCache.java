/*
 * Declares a store that hands out and takes back events of type E, with a Factory that builds one
 * from config, a size, a creator and an accessor, kept in REGISTRY.
 */
package io.gitlab.mitanor.protean.event;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Props;
import io.gitlab.mitanor.protean.resources.Registry;

import java.util.function.Function;

public interface EventCache<E> {

    E get();

    E tryGet();

    void put(E obj);

    interface Factory {
        <E> EventCache<E> newInstance(Config config, int size, Function<Props, E> creator, EventAccessor<E, ?> accessor);
    }
    
    Registry<Factory> REGISTRY = new Registry<>();
}
