package io.gitlab.mitanor.protean.executors.sync;

import io.gitlab.mitanor.protean.Graph;
import io.gitlab.mitanor.protean.Node;
import io.gitlab.mitanor.protean.Processor;
import io.gitlab.mitanor.protean.analytics.StatsListener;
import io.gitlab.mitanor.protean.event.EventAccessor;
import io.gitlab.mitanor.protean.event.State;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

/**
 * Joins the stages of a graph, in its order, into one function run on the calling thread.
 */
@RequiredArgsConstructor
public class SyncExecutorConfigurer<E> {

    private final String contextName;

    private final Graph<E> graph;

    private final StatsListener<E> statsListener;

    private final EventAccessor<E, ?> eventAccessor;

    /**
     * Adds the close action of each stage's processor to closeActions.
     */
    public Function<E, E> configure(final Collection<Runnable> closeActions) {
        Function<E, E> function = Function.identity();
        for (Node<E> node : graph.getNodes()) {
            function = function.andThen(stage(node, closeActions));
        }
        return function;
    }

    /**
     * A skippable stage is passed by once the event is no longer SUCCESS, and so is an event that
     * the filter rejects. A stage that answers RETRY runs again, up to the retry strategy's
     * attempts in all.
     */
    private Function<E, E> stage(final Node<E> node, final Collection<Runnable> closeActions) {
        final Processor<E> processor = node.getProcessorSupplier().get();
        closeActions.add(processor::close);
        final Predicate<E> filter = node.getFilter() == null ? e -> true : node.getFilter().get();
        final int attempts = node.getRetryStrategy().getAttempts();
        return e -> {
            if ((node.isSkippable() && eventAccessor.getState(e) != State.SUCCESS) || !filter.test(e))
                return e;
            final long start = System.currentTimeMillis();
            State state;
            int attempt = 0;
            do {
                state = process(node, processor, e);
            } while (state == State.RETRY && ++attempt < attempts);
            eventAccessor.setState(e, state);
            statsListener.eventProcessed(contextName, e, node.getName(), start, System.currentTimeMillis());
            return e;
        };
    }

    /**
     * An exception becomes the exception handler's state, or FAILURE without a handler.
     */
    private State process(final Node<E> node, final Processor<E> processor, final E event) {
        try {
            return processor.process(event);
        } catch (Exception x) {
            return node.getExceptionHandler() == null ? State.FAILURE : node.getExceptionHandler().apply(event, x);
        }
    }
}
