/*
 * Runs each payload synchronously on the calling thread: it builds a new event, fills it from the
 * payload, passes it through the configured graph, the ack listener and the result mapper, and
 * returns the mapped result. The constructor picks one of two execute and shutdown pairs. With
 * cleanShutdown, a flag and an in-flight counter let shutdown wait for running events before it
 * runs the close actions collected while configuring the graph.
 */
package io.gitlab.mitanor.protean.executors.sync;

import io.gitlab.mitanor.protean.EventExecutor;
import io.gitlab.mitanor.protean.Graph;
import io.gitlab.mitanor.protean.analytics.StatsListener;
import io.gitlab.mitanor.protean.configuration.ExecutorOptions;
import io.gitlab.mitanor.protean.event.EventAccessor;
import io.gitlab.mitanor.protean.resources.Registrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncExecutor<E, P, R> implements EventExecutor<P, R> {

    private static final Logger log = LogManager.getLogger(SyncExecutor.class);

    public static class _Registrar implements Registrar{
        static {
            REGISTRY.register(TYPE,
            (contextName, executorOptions, constructor, graph, initializer, ackListener, eventAccessor, statsListener, cleanShutdown, resultMapper)
                    -> new SyncExecutor<>(contextName, executorOptions, constructor, graph, initializer, ackListener, eventAccessor, statsListener, cleanShutdown, resultMapper)
            );
        }

        @Override
        public String toString() {
            return "SyncExecutor::Registrar";
        }
    }

    public static final String TYPE = "protean::executor::sync";

    private final Function<P,R> executeAction;

    private final Runnable shutdownAction;

    private SyncExecutor(String contextName,
                        ExecutorOptions executorOptions,
                        Supplier<E> constructor,
                        Graph<E> graph,
                        BiConsumer<E, P> initializer,
                        Consumer<E> ackListener,
                        EventAccessor<E, P> eventAccessor,
                        StatsListener<E> statsListener,
                        boolean cleanShutdown,
                        Function<E,R> resultMapper)
    {
        SyncExecutorConfigurer<E> eConfigurer = new SyncExecutorConfigurer<>(contextName, graph, statsListener, eventAccessor);
        // configure receives this list to fill; shutdown runs the collected actions in list order.
        Collection<Runnable> closeActions = Collections.synchronizedList(new ArrayList<>());
        Function<E,E> function = eConfigurer.configure(closeActions);
        // Wraps the void ack listener so it fits the function chain and passes the event on
        // unchanged.
        Function<E,E> syncAckListener = e -> {ackListener.accept(e); return e; };
        Function<E, R> execFx = function.andThen(syncAckListener).andThen(resultMapper);
        if(cleanShutdown){
            AtomicBoolean continueProcessing = new AtomicBoolean(true);
            LongAdder inProcessingCounter = new LongAdder();
            // The counter is decremented once the event is done with, even when it fails.
            executeAction = p -> {
                if(continueProcessing.get()) {
                    inProcessingCounter.increment();
                    // Rechecked after counting in: if shutdown cleared the flag in between, the
                    // count is undone and null returned. Because shutdown waits on the counter
                    // only after clearing the flag, any event that passes this check is counted
                    // before shutdown can see zero.
                    if (continueProcessing.get()) {
                        try {
                            E event = constructor.get();
                            initializer.accept(event, p);
                            return execFx.apply(event);
                        } finally {
                            inProcessingCounter.decrement();
                        }
                    }
                    inProcessingCounter.decrement();
                } else
                    // wait for in-flight events to drain after shutdown
                    while(inProcessingCounter.sum() != 0)
                        Thread.yield();
                // Null is returned for every payload that arrives once shutdown has begun.
                return null;
            };
            // Example: with two events running, the counter is 2; shutdown clears the flag, yields
            // until the counter falls to 0, then runs the close actions, and a third call arriving
            // meanwhile returns null.
            shutdownAction = () -> {
                continueProcessing.set(false);
                while(inProcessingCounter.sum() != 0)
                    Thread.yield();
                closeActions.forEach(Runnable::run);
            };
        } else {
            executeAction = p -> {
                E event = constructor.get();
                initializer.accept(event, p);
                return execFx.apply(event); };
            // Here shutdown runs the close actions at once, without waiting for events still
            // inside execute.
            shutdownAction = () -> closeActions.forEach(Runnable::run);
        }
    }

    @Override
    public R execute(P payload) {
        return executeAction.apply(payload);
    }

    @Override
    public void shutdown(){
        shutdownAction.run();
    }
}
