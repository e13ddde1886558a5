/*
 * Registers one factory under TYPE that builds an ordered execution exchange from Config options,
 * choosing a multi-producer or single-producer implementation from the flag passed in.
 */
package io.gitlab.mitanor.protean.exchanges.executor;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.exchanges.MessageExchange;
import io.gitlab.mitanor.protean.resources.Registrar;

public abstract class OrderedExecutionExchange {

    public static class _Registrar implements Registrar{
        static {
            // Puts the static factory into MessageExchange's registry when ServiceLoader
            // instantiates this registrar.
            MessageExchange.REGISTRY.register(TYPE,
            OrderedExecutionExchange::newInstance
            );
        }

        @Override
        public String toString() {
            return "OrderedExecutionExchange::Registrar";
        }
    }

    public static final String TYPE = "protean::exchange::execution::ordered";

    /**
     * Only name, concurrency and lazyRoutes have defaults; exchangeSupplier, processorSupplier and
     * orderResolver are read with plain get. Without options, a single-producer call gets a name
     * made of the current millis followed by OESE and, on a four-core machine, a concurrency of 4.
     */
    private static <E> MessageExchange<E> newInstance(int capacity, boolean multiProducer, Config options) {
        MessageExchange<E> executionExchange;
        // lazyRoutes, defaulting to true, is passed only to the multi-producer exchange.
        if(multiProducer)
            executionExchange = new OrderedExecutionMultiExchange<>(
                    options.getOrDefault("name", System.currentTimeMillis() + "OEME"),
                    options.getOrDefault("concurrency", Runtime.getRuntime().availableProcessors()),
                    capacity,
                    options.get("exchangeSupplier"),
                    options.get("processorSupplier"),
                    options.get("orderResolver"),
                    options.getOrDefault("lazyRoutes", true)
            );
        else
            executionExchange = new OrderedExecutionSingleExchange<>(
                    options.getOrDefault("name", System.currentTimeMillis() + "OESE"),
                    options.getOrDefault("concurrency", Runtime.getRuntime().availableProcessors()),
                    capacity,
                    options.get("exchangeSupplier"),
                    options.get("processorSupplier"),
                    options.get("orderResolver")
            );
        return executionExchange;
    }
}
