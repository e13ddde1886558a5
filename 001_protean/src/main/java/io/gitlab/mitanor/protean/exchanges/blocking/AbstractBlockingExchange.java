package io.gitlab.mitanor.protean.exchanges.blocking;

import io.gitlab.mitanor.protean.exchanges.AbstractMessageExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Reads the queue that each subclass writes in its own way. Once the exchange is shut down and
 * its queue drained, readers stop waiting and the batch forms answer the shared
 * Collections.emptyList().
 */
public abstract class AbstractBlockingExchange<Q extends BlockingQueue<E>, E> extends AbstractMessageExchange<E> {

    protected final Q queue;

    private final Reader<E> reader = new BlockingReader();

    protected AbstractBlockingExchange(final Q queue) {
        this.queue = queue;
    }

    @Override
    public Reader<E> getReader() {
        return reader;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    private boolean drained() {
        return !continueProcessing.get() && queue.isEmpty();
    }

    private List<E> orDrained(final List<E> messages) {
        return messages.isEmpty() && drained() ? Collections.emptyList() : messages;
    }

    private class BlockingReader implements Reader<E> {

        @Override
        public E poll() {
            return queue.poll();
        }

        @Override
        public List<E> poll(final int min, final int max, final int maxAttempts) {
            final List<E> messages = new ArrayList<>();
            for (int i = 0; i < maxAttempts && messages.size() < min; i++) {
                queue.drainTo(messages, max - messages.size());
                Thread.yield();
            }
            return orDrained(messages);
        }

        @Override
        public List<E> poll(final int max) {
            final List<E> messages = new ArrayList<>();
            queue.drainTo(messages, max);
            return orDrained(messages);
        }

        /**
         * Answers true when the consumer asks to stop, false when maxAttempts polls in a row
         * find nothing.
         */
        @Override
        public boolean poll(final int maxAttempts, final Predicate<? super E> consumer) {
            for (int attempts = 0; attempts < maxAttempts && !drained(); ) {
                final E message = queue.poll();
                if (message == null) {
                    attempts++;
                    Thread.yield();
                } else if (!consumer.test(message)) {
                    return true;
                } else {
                    attempts = 0;
                }
            }
            return false;
        }

        /**
         * Waits for a message; null once the exchange is shut down and drained. An interrupt is
         * printed and the wait goes on.
         */
        @Override
        public E take() {
            while (!drained()) {
                try {
                    final E message = queue.poll(10, TimeUnit.MILLISECONDS);
                    if (message != null)
                        return message;
                } catch (InterruptedException x) {
                    x.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Waits for min messages, or fewer once the exchange is shut down, and takes up to max.
         */
        @Override
        public List<E> take(final int min, final int max) {
            final List<E> messages = new ArrayList<>();
            E message;
            while (messages.size() < min && (message = take()) != null) {
                messages.add(message);
                queue.drainTo(messages, max - messages.size());
            }
            return orDrained(messages);
        }

        @Override
        public List<E> take(final int max) {
            return take(1, max);
        }

        @Override
        public void take(final Predicate<? super E> consumer) {
            E message;
            do {
                message = take();
            } while (message != null && consumer.test(message));
        }
    }
}
