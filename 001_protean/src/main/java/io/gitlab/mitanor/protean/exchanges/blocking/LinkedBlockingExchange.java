/*
 * Adapts a bounded LinkedBlockingQueue to the blocking exchange base class. It registers a factory
 * for it under TYPE and gives producers a writer whose put waits for free room.
 */
package io.gitlab.mitanor.protean.exchanges.blocking;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.resources.Registrar;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LinkedBlockingExchange<E> extends AbstractBlockingExchange<BlockingQueue<E>, E>  {

    public static class _Registrar implements Registrar{
        static {
            // Runs when ServiceLoader instantiates this registrar, binding TYPE to the private
            // constructor as the exchange factory.
            REGISTRY.register(
                    TYPE,
                    LinkedBlockingExchange::new
            );
        }

        @Override
        public String toString() {
            return "LinkedBlockingExchange::Registrar";
        }
    }

    public static final String TYPE = "protean::exchange::java::linkedBlockingQ";

    private final Writer<E> writer = new LinkedBlockingWriter();

    private LinkedBlockingExchange(int capacity, boolean isMultiProducer, Config options) {
        super(new LinkedBlockingQueue<>(capacity));
    }

    @Override
    public Writer<E> newWriter() {
        // Every call returns the same writer, which keeps no state of its own and only forwards to
        // the shared queue.
        return writer;
    }

    private class LinkedBlockingWriter implements Writer<E> {

        @Override
        public boolean put(E e) {
            // An interrupt while waiting for room gives up: put keeps the interrupt and returns false.
            try {
                queue.put(e);
                return true;
            } catch (InterruptedException x) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
