package io.gitlab.mitanor.protean.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class Registry<T> {
    /**
     * Plain HashMap with no synchronization.
     */
    private Map<String, T> registry = new HashMap<>(2);

    public Optional<T> lookup(String type){
        return Optional.ofNullable(registry.get(type));
    }

    /**
     * name is the lookup key; type only appears in the error message.
     */
    public T lookupOrThrow(String name, String type){
        return lookup(name).orElseThrow(() -> new RuntimeException("Unable to lookup "+type+" newInstance name "+name+" !!"));
    }

    /**
     * A second registration under the same key replaces the first; the previous resource is
     * returned.
     */
    public Optional<T> register(String type, T resource) {
        return Optional.ofNullable(registry.put(type, resource));
    }

    public Stream<T> stream(){
        return registry.values().stream();
    }
}
