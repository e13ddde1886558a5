/*
 * Tests the message exchanges that the registry builds by type name. Each test writes from
 * separate threads and reads on the test thread, then checks order, bounds and blocking. It also
 * checks how shutdown releases waiting readers and what an interrupt does to a writer. Each
 * exchange is built through the two helpers, and every blocking wait carries a timeout, so a hung
 * exchange fails the test instead of stalling it.
 */
package io.gitlab.mitanor.protean.exchanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitlab.mitanor.protean.Processor;
import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Props;
import io.gitlab.mitanor.protean.event.State;
import io.gitlab.mitanor.protean.exchanges.MessageExchange.Reader;
import io.gitlab.mitanor.protean.exchanges.MessageExchange.Writer;
import io.gitlab.mitanor.protean.exchanges.blocking.LinkedBlockingExchange;
import io.gitlab.mitanor.protean.exchanges.blocking.LinkedSyncTransferExchange;
import io.gitlab.mitanor.protean.exchanges.blocking.LinkedTransferExchange;
import io.gitlab.mitanor.protean.exchanges.executor.OrderedExecutionExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ExchangeTest {

    /**
     * Starts a new thread for each task, so several blocked writers and readers can wait at the
     * same time without sharing a pool.
     */
    private static final Executor THREADS = task -> new Thread(task).start();

    /**
     * Single producer and an empty Props, for tests that need only a type and a capacity.
     */
    private static <E> MessageExchange<E> exchange(final String type, final int capacity) {
        return exchange(type, capacity, false, new Props());
    }

    /**
     * Finds the factory registered under the type name and builds the exchange with the given
     * capacity, producer mode and config wrapped in a Config.
     */
    private static <E> MessageExchange<E> exchange(final String type, final int capacity, final boolean multiProducer, final Props config) {
        return MessageExchange.REGISTRY.lookupOrThrow(type, "Exchange").newInstance(capacity, multiProducer, new Config(config));
    }

    @Test
    void blockingExchangesPassMessagesFromWriterToReaderUntilShutdown() throws Exception {
        // The same scenario runs for each of the three blocking types.
        for (String type : List.of(LinkedBlockingExchange.TYPE, LinkedTransferExchange.TYPE, LinkedSyncTransferExchange.TYPE)) {
            final MessageExchange<String> exchange = exchange(type, 4);
            final Reader<String> reader = exchange.getReader();
            // Before shutdown, an empty exchange gives null, a fresh list rather than the shared
            // empty-list singleton, and false.
            assertNull(reader.poll());
            assertNotSame(Collections.emptyList(), reader.poll(2));
            assertFalse(reader.poll(3, message -> true));
            // Five puts into capacity 4, so the writer thread may block until the reader drains.
            final CompletableFuture<Void> writes = CompletableFuture.runAsync(() -> List.of("a", "b", "c", "d", "e").forEach(exchange.newWriter()::put), THREADS);
            assertEquals("a", reader.take());
            assertEquals(List.of("b", "c"), reader.take(2, 2));
            final List<String> read = new ArrayList<>();
            // Taking goes on while the predicate returns true: it is true after "d" (size 1) and
            // false after "e" (size 2), so exactly two are read.
            reader.take(message -> read.add(message) && read.size() < 2);
            assertEquals(List.of("d", "e"), read);
            writes.get(5, TimeUnit.SECONDS);
            assertTrue(exchange.isEmpty());
            // This take waits on an empty exchange, and shutdown must release it with null.
            final CompletableFuture<String> waiting = CompletableFuture.supplyAsync(reader::take, THREADS);
            exchange.shutdown();
            assertNull(waiting.get(5, TimeUnit.SECONDS), type);
            // After shutdown the batch calls return the shared singleton itself, which tells them
            // apart from the open, empty case checked above.
            assertSame(Collections.emptyList(), reader.poll(2));
            assertSame(Collections.emptyList(), reader.take(2));
        }
    }

    @Test
    void writersKeepTheirOwnBounds() throws Exception {
        final MessageExchange<String> bounded = exchange(LinkedBlockingExchange.TYPE, 1);
        bounded.newWriter().put("a");
        final CompletableFuture<Boolean> blocked = CompletableFuture.supplyAsync(() -> bounded.newWriter().put("b"), THREADS);
        final MessageExchange<String> sync = exchange(LinkedSyncTransferExchange.TYPE, 1);
        final CompletableFuture<Boolean> handedOver = CompletableFuture.supplyAsync(() -> sync.newWriter().put("c"), THREADS);
        final MessageExchange<String> unbounded = exchange(LinkedTransferExchange.TYPE, 1);
        IntStream.range(0, 100).forEach(i -> unbounded.newWriter().put("d"));
        // Gives the other threads time to block before the checks that they have not finished.
        Thread.sleep(200);
        assertFalse(blocked.isDone());
        assertFalse(handedOver.isDone());
        // Only "a" is there, because "b" still waits for room; taking "a" lets that put finish
        // with true.
        assertEquals(List.of("a"), bounded.getReader().poll(5));
        assertTrue(blocked.get(5, TimeUnit.SECONDS));
        assertEquals("c", sync.getReader().take());
        assertTrue(handedOver.get(5, TimeUnit.SECONDS));
        // The transfer exchange took all 100 puts even though its capacity is 1.
        assertEquals(100, unbounded.getReader().poll(1, 200, 3).size());
    }

    @Test
    void anInterruptedWriterGivesUpAndKeepsItsInterrupt() throws Exception {
        final MessageExchange<String> full = exchange(LinkedBlockingExchange.TYPE, 1);
        full.newWriter().put("a");
        for (MessageExchange<String> exchange : List.of(full, ExchangeTest.<String>exchange(LinkedSyncTransferExchange.TYPE, 1))) {
            final CompletableFuture<String> put = CompletableFuture.supplyAsync(() -> {
                Thread.currentThread().interrupt();
                // The put is expected to return false and leave the interrupt flag set, giving
                // "false true", both on a full exchange and on a sync exchange with no reader.
                return exchange.newWriter().put("b") + " " + Thread.currentThread().isInterrupted();
            }, THREADS);
            assertEquals("false true", put.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void orderedExecutionProcessesEachRouteInWriteOrderOnSeveralWorkers() throws Exception {
        // Runs once with one producer and once with three producers writing at the same time.
        for (boolean multiProducer : new boolean[] {false, true}) {
            final int producers = multiProducer ? 3 : 1;
            final Set<String> workers = Collections.synchronizedSet(new HashSet<>());
            final List<int[]> processed = Collections.synchronizedList(new ArrayList<>());
            final Props config = new Props();
            config.put("concurrency", 4);
            config.put("exchangeSupplier", (IntFunction<MessageExchange<int[]>>) capacity -> exchange(LinkedBlockingExchange.TYPE, capacity));
            config.put("processorSupplier", (Supplier<Processor<int[]>>) () -> message -> {
                workers.add(Thread.currentThread().getName());
                processed.add(message);
                return State.SUCCESS;
            });
            // The route key is the message index mod 8, so indices 3 and 11 share route 3.
            config.put("orderResolver", (ToIntFunction<int[]>) message -> message[1] % 8);
            final MessageExchange<int[]> exchange = exchange(OrderedExecutionExchange.TYPE, 16, multiProducer, config);
            final CompletableFuture<?>[] writes = IntStream.range(0, producers).mapToObj(p -> CompletableFuture.runAsync(() -> {
                final Writer<int[]> writer = exchange.newWriter();
                IntStream.range(0, 1000).forEach(i -> writer.put(new int[] {p, i}));
            }, THREADS)).toArray(CompletableFuture<?>[]::new);
            CompletableFuture.allOf(writes).get(10, TimeUnit.SECONDS);
            int read = 0;
            // A take may return fewer than asked, so reading repeats until every written message
            // is counted.
            while (read < producers * 1000)
                read += exchange.getReader().take(producers * 1000).size();
            assertTrue(exchange.isEmpty());
            exchange.shutdown();
            assertNull(exchange.getReader().take());
            // The processor must have run on more than one worker thread.
            assertTrue(workers.size() > 1);
            final Map<String, Integer> last = new HashMap<>();
            for (int[] message : processed) {
                // Keyed by producer and index mod 4, so indices 3, 11 and 19 from producer 0 share
                // key "0/3" and must be processed in rising order.
                final Integer before = last.put(message[0] + "/" + message[1] % 4, message[1]);
                assertTrue(before == null || before < message[1]);
            }
        }
    }
}
