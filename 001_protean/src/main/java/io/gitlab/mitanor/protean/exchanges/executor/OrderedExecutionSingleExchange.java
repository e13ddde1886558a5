package io.gitlab.mitanor.protean.exchanges.executor;

import io.gitlab.mitanor.protean.Processor;
import io.gitlab.mitanor.protean.exchanges.AbstractMessageExchange;
import io.gitlab.mitanor.protean.exchanges.MessageExchange;
import io.gitlab.mitanor.protean.exchanges.blocking.LinkedTransferExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * Spreads messages over concurrency routes, each read by one worker that runs its own processor,
 * so that the messages of one route are processed in the order written. Processed messages come
 * out of the reader. Every route starts at once.
 */
public class OrderedExecutionSingleExchange<E> extends AbstractMessageExchange<E> {

    private final List<MessageExchange<E>> routes = new ArrayList<>();

    private final List<Thread> workers = new ArrayList<>();

    private final Set<Integer> started = ConcurrentHashMap.newKeySet();

    private final ToIntFunction<E> orderResolver;

    private final boolean lazyRoutes;

    private final MessageExchange<E> processed;

    public OrderedExecutionSingleExchange(String name, int concurrency, int capacity,
            IntFunction<MessageExchange<E>> exchangeSupplier, Supplier<Processor<E>> processorSupplier,
            ToIntFunction<E> orderResolver) {
        this(name, concurrency, capacity, exchangeSupplier, processorSupplier, orderResolver, false);
    }

    protected OrderedExecutionSingleExchange(String name, int concurrency, int capacity,
            IntFunction<MessageExchange<E>> exchangeSupplier, Supplier<Processor<E>> processorSupplier,
            ToIntFunction<E> orderResolver, boolean lazyRoutes) {
        this.orderResolver = orderResolver;
        this.lazyRoutes = lazyRoutes;
        this.processed = new LinkedTransferExchange<>(capacity, true, null);
        final MessageExchange.Writer<E> output = processed.newWriter();
        for (int i = 0; i < concurrency; i++) {
            final MessageExchange<E> route = exchangeSupplier.apply(capacity);
            routes.add(route);
            final Thread worker = new Thread(() -> {
                final Processor<E> processor = processorSupplier.get();
                route.getReader().take(message -> {
                    processor.process(message);
                    return output.put(message);
                });
                processor.close();
            }, name + "-" + i);
            worker.setDaemon(true);
            workers.add(worker);
            if (!lazyRoutes)
                start(i);
        }
    }

    /**
     * Starts the worker of a route unless it has started already.
     */
    private void start(final int route) {
        if (started.add(route))
            workers.get(route).start();
    }

    @Override
    public Reader<E> getReader() {
        return processed.getReader();
    }

    @Override
    public Writer<E> newWriter() {
        // The route of a message is kept within the routes; a lazy route starts on its first message.
        return message -> {
            final int route = Math.floorMod(orderResolver.applyAsInt(message), routes.size());
            if (lazyRoutes)
                start(route);
            return routes.get(route).newWriter().put(message);
        };
    }

    @Override
    public boolean isEmpty() {
        return routes.stream().allMatch(MessageExchange::isEmpty);
    }

    /**
     * Lets the workers process what their routes hold, then ends the reader once it has read it.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        routes.forEach(MessageExchange::shutdown);
        for (Thread worker : workers) {
            try {
                worker.join();
            } catch (InterruptedException x) {
                Thread.currentThread().interrupt();
            }
        }
        processed.shutdown();
    }
}
