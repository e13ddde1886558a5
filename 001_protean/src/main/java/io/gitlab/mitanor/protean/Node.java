/*
 * Describes one processing stage and how it is built from configuration. NodeConfigurer collects a
 * Configuration, a ResourceLocator and NodeOptions, and get() hands them to from(). from()
 * resolves each named supplier through the locator, composes the processors in listed order, fills
 * the builder and then checks the concurrency rules in validate(). Equality and hash code use only
 * the name, so two nodes with the same name compare equal whatever their other settings.
 */
package io.gitlab.mitanor.protean;

import com.mitanor.protean.functions.maths.Mathematician;
import com.mitanor.protean.functions.streams.If;
import com.mitanor.protean.functions.trial.Strategy;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Configuration;
import io.gitlab.mitanor.protean.configuration.GenericOptions;
import io.gitlab.mitanor.protean.configuration.NodeOptions;
import io.gitlab.mitanor.protean.configuration.ProcessorOptions;
import io.gitlab.mitanor.protean.configuration.Props;
import io.gitlab.mitanor.protean.event.State;
import io.gitlab.mitanor.protean.resources.ResourceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Builder
@Getter
@ToString
@EqualsAndHashCode(of = "name")
public class Node<E> {

    @NonNull private final String name;

    /**
     * Required; from() fills it with the composition of all configured processors.
     */
    @NonNull private final Supplier<Processor<E>> processorSupplier;

    private final boolean skippable;

    private final int concurrency;

    private final int buffer;

    private final BiFunction<E, Exception, State> exceptionHandler;

    private final Supplier<Predicate<E>> filter;

    /**
     * When set, processing counts as ordered and validate() demands a power-of-two concurrency
     * above 1.
     */
    private final ToIntFunction<E> routeResolver;

    private final Strategy retryStrategy;

    //@formatter:off
    public static <E> NodeBuilder<E> builder() { return new NodeBuilder<>();}
    public static <E> NodeConfigurer<E> configure() { return new NodeConfigurer<>();}

    /**
     * Fluent holder for the three inputs of from(); all three must be set before get(), because
     * from() rejects a null argument.
     */
    @RequiredArgsConstructor(access = AccessLevel.PACKAGE) @ToString public static class NodeConfigurer<E> {
        private Configuration configuration;
        private ResourceLocator locator;
        private NodeOptions options;
        public NodeConfigurer<E> configuration(@NonNull final Configuration configuration) {
            this.configuration = configuration; return this;
        }
        public NodeConfigurer<E> locator(@NonNull final ResourceLocator locator) {
            this.locator = locator; return this;
        }
        public NodeConfigurer<E> options(@NonNull final NodeOptions options) {
            this.options = options; return this;
        }
        public Node<E> get() {
            return from(configuration, locator, options);
        }
    }
    //@formatter:on

    Node(@NonNull final String name, @NonNull final Supplier<Processor<E>> processorSupplier,
            final boolean skippable,
            final int concurrency, final int buffer, final BiFunction<E, Exception, State> exceptionHandler,
            final Supplier<Predicate<E>> filter, final ToIntFunction<E> routeResolver,
            final Strategy retryStrategy) {
        this.name = name;
        this.processorSupplier = processorSupplier;
        this.skippable = skippable;
        this.concurrency = concurrency;
        this.buffer = buffer;
        this.exceptionHandler = exceptionHandler;
        this.filter = filter;
        this.routeResolver = routeResolver;
        this.retryStrategy = retryStrategy;
    }

    /**
     * Checks the concurrency rules: concurrency must be at least 1, and with a route resolver it
     * must be a power of two other than 1. For example concurrency 8 passes, 6 fails the
     * power-of-two check, and 1 fails the earlier ordered-processing check before the power-of-two
     * test is reached.
     */
    private void validate() {
        Objects.requireNonNull(name, "name must be defined !!");
        Objects.requireNonNull(processorSupplier, "processorSupplier must be defined !!");
        if (concurrency < 1)
            throw new RuntimeException("concurrency must be greater than 0");
        if (routeResolver != null) {
            if (concurrency == 1)
                throw new RuntimeException("concurrency of 1 for ordered processing might cause missed processing for" +
                        " some events.");
            if (!Mathematician.isPowerOfTwo.test(concurrency))
                throw new RuntimeException("concurrency must be a power of 2 for ordered processing.");
        }
    }

    //@formatter:off
    private static <E> Node<E> from(@NonNull final Configuration configuration, @NonNull final ResourceLocator locator,
                                    @NonNull final NodeOptions options) {
        // When the exception handler is configured, it is looked up as a factory taking Props and
        // applied to its own config. The route resolver factory receives the node's concurrency.
        // An absent option leaves either one null, and validate() runs only after build().
        Collection<Supplier<Processor<E>>> processorSuppliers = new ArrayList<>();
        for (ProcessorOptions o : options.getProcessors()) {
            // Suppliers are folded left to right by Processor::compose, so options p1, p2, p3 give
            // compose(compose(p1, p2), p3); with no options the supplier is null and the node is
            // rejected.
            processorSuppliers.add(Processor.supplier(configuration, locator, o));
        }
        //@formatter:off
        var node = Node.<E>builder()
                .name(options.getName())
                .processorSupplier(processorSuppliers.stream().reduce(Processor::compose).orElse(null))
                .concurrency(options.getConcurrency())
                .buffer(options.getBuffer())
                .skippable(options.isSkippable())
                .retryStrategy(options.getRetryStrategy())
                .exceptionHandler(Optional.ofNullable(options.getExceptionHandler())
                        .map(o -> (Function<Props, BiFunction<E, Exception, State>>) locator.lookupOrThrow(o.getSupplier(), "ExceptionHandler"))
                        .map(f -> f.apply(new Config(options.getExceptionHandler().getConfig())))
                        .orElse(null))
                .filter(evaluateFilter(options.getFilter(), locator))
                .routeResolver(locator.<IntFunction<ToIntFunction<E>>>optionalLookupOrThrow(options.getRouteResolver(),
                        "RouteResolver").map(s -> s.apply(options.getConcurrency())).orElse(null))
                .build();
        //@formatter:on
        node.validate();
        // Reached only after validate() passes, so a returned node meets its concurrency rules.
        return node;
    }

    /**
     * Returns null when no filter is configured. With an empty config the looked-up object is used
     * as the Supplier itself. Otherwise it is taken as a factory from Props to Predicate and
     * wrapped in a Supplier that calls the factory again on every get().
     */
    private static <E> Supplier<Predicate<E>> evaluateFilter(final GenericOptions options, final ResourceLocator locator) {
        final Function<GenericOptions, Optional<Supplier<Predicate<E>>>> filterEvaluator =
                //@formatter:off
                If.test((GenericOptions f) -> f.getConfig().isEmpty())
                    .then(f -> locator.<Supplier<Predicate<E>>>optionalLookupOrThrow(f.getSupplier(), "Filter"))
                .orElse(f -> locator.<Function<Props,Predicate<E>>>optionalLookupOrThrow(f.getSupplier(), "Filter")
                        .map(fn -> () -> fn.apply(new Config(options.getConfig()))));
                //@formatter:on
        return Optional.ofNullable(options).flatMap(filterEvaluator).orElse(null);
    }
    //@formatter:on
}
