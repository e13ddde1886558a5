package io.gitlab.mitanor.protean;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Configuration;
import io.gitlab.mitanor.protean.configuration.ProcessorOptions;
import io.gitlab.mitanor.protean.event.State;
import io.gitlab.mitanor.protean.resources.ResourceLocator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * One step of a stage on an event; close() runs when the context shuts down.
 */
public interface Processor<E> extends AutoCloseable {

    State process(E event);

    @Override
    default void close() {
    }

    /**
     * The supplier resource takes the shape that resources/*Function.java describe: given a Config
     * when the config is not empty, given the endpoints of the named contexts when there are any,
     * and its function given the tools resource as second argument when tools are named.
     */
    @SuppressWarnings("unchecked")
    static <E> Supplier<Processor<E>> supplier(final Configuration configuration, final ResourceLocator locator,
            final ProcessorOptions options) {
        final Object resource = locator.lookupOrThrow(options.getSupplier(), "Processor");
        final Config config = new Config(options.getConfig());
        final Runnable onClose = locator.<Runnable>optionalLookupOrThrow(options.getOnClose(), "OnClose").orElse(() -> { });
        return () -> {
            final Function<E, State> step;
            if (options.getTools() != null) {
                final Object tools = locator.lookupOrThrow(options.getTools(), "Tools");
                final BiFunction<E, Object, State> function = config.isEmpty()
                        ? ((Supplier<BiFunction<E, Object, State>>) resource).get()
                        : ((Function<Config, BiFunction<E, Object, State>>) resource).apply(config);
                step = e -> function.apply(e, tools);
            } else if (!options.getContexts().isEmpty()) {
                final Map<String, Function<?, ?>> endpoints = new HashMap<>();
                options.getContexts().forEach(name -> endpoints.put(name, configuration.getContext(name, locator).getEndpoint()));
                step = config.isEmpty()
                        ? ((Function<Map<String, Function<?, ?>>, Function<E, State>>) resource).apply(endpoints)
                        : ((BiFunction<Config, Map<String, Function<?, ?>>, Function<E, State>>) resource).apply(config, endpoints);
            } else {
                step = config.isEmpty()
                        ? ((Supplier<Function<E, State>>) resource).get()
                        : ((Function<Config, Function<E, State>>) resource).apply(config);
            }
            return new Processor<>() {
                @Override public State process(final E event) {
                    return step.apply(event);
                }

                @Override public void close() {
                    onClose.run();
                }
            };
        };
    }

    /**
     * The second processor runs only when the first answers SUCCESS; closing closes both.
     */
    static <E> Supplier<Processor<E>> compose(final Supplier<Processor<E>> first, final Supplier<Processor<E>> second) {
        return () -> {
            final Processor<E> before = first.get();
            final Processor<E> after = second.get();
            return new Processor<>() {
                @Override public State process(final E event) {
                    final State state = before.process(event);
                    return state == State.SUCCESS ? after.process(event) : state;
                }

                @Override public void close() {
                    before.close();
                    after.close();
                }
            };
        };
    }
}
