/*
 * Maps type strings to resources. The first lookup loads every Registrar listed for ServiceLoader,
 * so their static blocks fill the registries before the map is read.
 */
package io.gitlab.mitanor.protean.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.stream.Stream;

public class Registry<T> {
    private Map<String, T> registry = new HashMap<>(2);

    public Optional<T> lookup(String type){
        Registrars.load();
        return Optional.ofNullable(registry.get(type));
    }

    /**
     * The name argument is the lookup key; type only labels the exception message.
     */
    public T lookupOrThrow(String name, String type){
        return lookup(name).orElseThrow(() -> new RuntimeException("Unable to lookup "+type+" newInstance name "+name+" !!"));
    }

    public Optional<T> register(String type, T resource) {
        // A repeated type replaces the earlier resource, which is returned in the Optional.
        return Optional.ofNullable(registry.put(type, resource));
    }

    public Stream<T> stream(){
        // Does not trigger Registrar loading, so it sees only what has been registered so far.
        return registry.values().stream();
    }

    /**
     * Loads every Registrar listed for ServiceLoader once, when the first lookup of any registry
     * initializes this class.
     */
    private static final class Registrars {
        static {
            ServiceLoader.load(Registrar.class).forEach(registrar -> { });
        }

        static void load() {
        }
    }
}
