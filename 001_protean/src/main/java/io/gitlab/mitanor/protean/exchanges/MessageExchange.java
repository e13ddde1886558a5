/*
 * Defines a channel between writers and a reader: writers obtained from newWriter put messages,
 * and the Reader pulls them one at a time or in batches. The poll variants take a maxAttempts
 * bound; the take variants have none. Default methods build on the abstract poll and take to loop
 * over batches and to share each message or batch among several predicates until they all decline.
 * Factories that create exchanges from a size, a producer mode and config are kept in REGISTRY.
 */
package io.gitlab.mitanor.protean.exchanges;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.resources.Registry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public interface MessageExchange<E> {

    Reader<E> getReader();

    Writer<E> newWriter();

    boolean isEmpty();

    void shutdown();

    interface Factory {
        <E> MessageExchange<E> newInstance(int size, boolean multiProducer, Config config);
    }

    interface Writer<E> {
        boolean put(E obj);
    }

    interface Reader<E> {
        E poll();

        List<E> poll(int min, int max, int maxAttempts);

        /**
         * Calls poll(max) up to maxAttempts times and returns the first non-empty batch. If an
         * implementation returns the Collections.emptyList() instance itself, compared by
         * identity, the retries end at once; any other empty list allows another try. With
         * maxAttempts 0 the result is empty without polling.
         */
        default List<E> poll(int max, int maxAttempts) {
            for (int i = 0; i < maxAttempts; i++) {
                final List<E> polls = poll(max);
                if (!polls.isEmpty()) {
                    return polls;
                }
                if (polls == Collections.emptyList()) {
                    break;
                }
            }
            return Collections.emptyList();
        }
        List<E> poll(int max);

        boolean poll(int maxAttempts, Predicate<? super E> consumer);

        default boolean poll(int maxAttempts, Predicate<? super E>... consumers) {
            final List<Predicate<? super E>> consumerList = Arrays.stream(consumers).collect(Collectors.toList());
            // The combined predicate drops every consumer that returns false for the message and
            // is false only when this removes the last of them. With A and B, a message A accepts
            // and B rejects removes B and continues; a later one A rejects stops. With no
            // consumers it is always true.
            return poll(maxAttempts, e -> !consumerList.removeIf(c -> !c.test(e)) || !consumerList.isEmpty());
        }

        /**
         * Returns false when a batch comes back empty and true when the consumer returns false, so
         * the result tells running out apart from being stopped.
         */
        default boolean poll(int min, int max, int maxAttempts, Predicate<List<? super E>> consumer) {
            List<? super E> messages;
            do {
                messages = poll(min, max, maxAttempts);
                if (messages.isEmpty()) {
                    return false;
                }
            } while (consumer.test(messages));
            return true;
        }

        default boolean poll(int min, int max, int maxAttempts, Predicate<List<? super E>>... consumers) {
            final List<Predicate<List<? super E>>> consumerList = Arrays.stream(consumers).collect(Collectors.toList());
            return poll(min, max, maxAttempts, e -> !consumerList.removeIf(c -> !c.test(e)) || !consumerList.isEmpty());
        }

        default boolean poll(int max, int maxAttempts, Predicate<List<? super E>> consumer) {
            List<? super E> messages;
            do {
                messages = poll(max, maxAttempts);
                if (messages.isEmpty()) {
                    return false;
                }
            } while (consumer.test(messages));
            return true;
        }

        default boolean poll(int max, int maxAttempts, Predicate<List<? super E>>... consumers) {
            final List<Predicate<List<? super E>>> consumerList = Arrays.stream(consumers).collect(Collectors.toList());
            return poll(max, maxAttempts, e -> !consumerList.removeIf(c -> !c.test(e)) || !consumerList.isEmpty());
        }

        E take();

        List<E> take(int min, int max);

        List<E> take(int max);

        void take(Predicate<? super E> consumer);

        default void take(Predicate<? super E>... consumers) {
            final List<Predicate<? super E>> consumerList = Arrays.stream(consumers).collect(Collectors.toList());
            take(e -> !consumerList.removeIf(c -> !c.test(e)) || !consumerList.isEmpty());
        }

        default void take(int min, int max, Predicate<List<E>> consumer) {
            List<E> messages;
            // Loops until take returns the shared empty-list instance or the consumer declines,
            // yielding the thread between batches; any other empty list is still handed to the
            // consumer.
            while ((messages = take(min, max)) != Collections.emptyList()) {
                if (!consumer.test(messages)) {
                    break;
                }
                Thread.yield();
            }
        }

        default void take(int min, int max, Predicate<List<E>>... consumers) {
            final List<Predicate<List<E>>> consumerList = Arrays.stream(consumers).collect(Collectors.toList());
            take(min, max, b -> !consumerList.removeIf(c -> !c.test(b)) || !consumerList.isEmpty());
        }

        default void take(int min, Predicate<List<E>> consumer) {
            List<E> messages;
            while ((messages = take(min)) != Collections.emptyList()) {
                if (!consumer.test(messages)) {
                    break;
                }
                Thread.yield();
            }
        }

        default void take(int min, Predicate<List<E>>... consumers) {
            final List<Predicate<List<E>>> consumerList = Arrays.stream(consumers).collect(Collectors.toList());
            take(min, b -> !consumerList.removeIf(c -> !c.test(b)) || !consumerList.isEmpty());
        }

    }

    Registry<Factory> REGISTRY = new Registry<>();
}
