/*
 * Tests how a Configuration read from single-quoted JSON turns into working contexts. Each test
 * registers resources on a fresh ResourceLocator and calls each context's endpoint. Most stages
 * log their resource name into the payload, a mutable list, and the default result mapper hands
 * that list back, so a result shows which processors ran and in what order. Tests that wait on
 * other threads bound every wait at five seconds, so a hang fails the test rather than blocking
 * the run.
 */
package io.gitlab.mitanor.protean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitlab.mitanor.protean.analytics.AckListener;
import io.gitlab.mitanor.protean.analytics.StatsListener;
import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Configuration;
import io.gitlab.mitanor.protean.configuration.Props;
import io.gitlab.mitanor.protean.event.SimpleEvent;
import io.gitlab.mitanor.protean.event.SingleThreadEvent;
import io.gitlab.mitanor.protean.event.State;
import io.gitlab.mitanor.protean.resources.ResourceLocator;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import org.junit.jupiter.api.Test;

class ContextTest {

    /**
     * ALLOW_SINGLE_QUOTES lets the options in these tests use ' inside Java strings.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

    /** A thread for each task, so that waiting tasks never queue behind each other. */
    private static final Executor THREADS = task -> new Thread(task).start();

    /**
     * JUnit makes a new test instance per method, so each test starts from the locator's defaults
     * only.
     */
    private final ResourceLocator locator = new ResourceLocator();

    private Configuration configuration(final String contexts) throws Exception {
        // Wraps the given entries in the root object, so callers pass only the body of 'contexts'.
        return JSON.readValue("{'contexts': {" + contexts + "}}", Configuration.class);
    }

    /** The context "c" of these options, with the stages given after them. */
    private <P, R> Context<P, R> context(final String options, final String... stages) throws Exception {
        // options is spliced in before 'workflow', so a caller that passes any options must end
        // them with a comma and a space.
        return configuration("'c': {" + options + "'workflow': {'stages': [" + String.join(",", stages) + "]}}")
                .getContext("c", locator);
    }

    /** A plain processor resource that logs its name into the payload, a list, and answers state. */
    private void step(final String name, final State state) {
        // A Supplier of Function is the plain shape Processor.supplier expects when a processor
        // names no config, tools or contexts.
        locator.register(name, (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            e.<List<Object>>getPayload().add(name);
            return state;
        });
    }

    private static List<Object> log(final Object... entries) {
        // A fresh mutable list, because steps add to the payload and List.of alone would reject
        // that.
        return new ArrayList<>(List.of(entries));
    }

    @Test
    void exampleRunsPayloadsThroughItsStagesInDependencyOrder() throws Exception {
        final Configuration configuration = JSON.readValue(Example.class.getResource("/example.json"), Configuration.class);
        final Context<Integer, String> orders = configuration.getContext("orders", Example.resources());
        // The second lookup returns the cached context even with another locator, since getContext
        // builds each name only once.
        assertSame(orders, configuration.getContext("orders", locator));
        // The expected strings follow from the stages in example.json and the resources that
        // Example supplies.
        assertEquals("SUCCESS 16", orders.getEndpoint().apply(5));
        assertEquals("FAILURE 132", orders.getEndpoint().apply(40));
        orders.shutdown();
    }

    @Test
    void processorsOfAStageRunAsOneAndSkippableStagesArePassedByAfterAFailure() throws Exception {
        step("a", State.SUCCESS);
        step("fail", State.FAILURE);
        step("b", State.SUCCESS);
        final Context<List<Object>, List<Object>> context = context("",
                "{'name': 's1', 'processors': [{'supplier': 'a'}, {'supplier': 'fail'}, {'supplier': 'b'}]}",
                "{'name': 's2', 'processors': [{'supplier': 'a'}]}",
                "{'name': 's3', 'skippable': false, 'processors': [{'supplier': 'b'}]}");
        // In s1, fail answers FAILURE, so b after it does not run; s2, left at the default, is
        // passed by; s3 is not skippable and adds the only b.
        assertEquals(List.of("a", "fail", "b"), context.getEndpoint().apply(log()));
    }

    @Test
    void filtersInBothFormsPassEventsBy() throws Exception {
        step("a", State.SUCCESS);
        step("b", State.SUCCESS);
        // Without config a filter is a Supplier of Predicate; with config, as for above, it is a
        // Function of Props.
        locator.register("odd", (Supplier<Predicate<SimpleEvent>>) () -> e -> (int) e.<List<Object>>getPayload().get(0) % 2 == 1);
        locator.register("above", (Function<Props, Predicate<SimpleEvent>>) props -> e -> (int) e.<List<Object>>getPayload().get(0) > (int) props.get("min"));
        final Context<List<Object>, List<Object>> context = context("",
                "{'name': 's1', 'filter': {'supplier': 'odd'}, 'processors': [{'supplier': 'a'}]}",
                "{'name': 's2', 'filter': {'supplier': 'above', 'config': {'min': 5}}, 'processors': [{'supplier': 'b'}]}");
        // 3 is odd but not above 5, 6 is above 5 but even, and 7 passes both; a rejected event
        // keeps its state, so later stages still run.
        assertEquals(List.of(3, "a"), context.getEndpoint().apply(log(3)));
        assertEquals(List.of(6, "b"), context.getEndpoint().apply(log(6)));
        assertEquals(List.of(7, "a", "b"), context.getEndpoint().apply(log(7)));
    }

    @Test
    void exceptionsBecomeTheHandlersStateAndRetriesRunUpToTheAttempts() throws Exception {
        final AtomicInteger flaky = new AtomicInteger();
        final AtomicInteger stubborn = new AtomicInteger();
        locator.register("flaky", (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            if (flaky.incrementAndGet() < 3)
                throw new IllegalStateException("not yet");
            e.<List<Object>>getPayload().add("flaky");
            return State.SUCCESS;
        });
        locator.register("stubborn", (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            stubborn.incrementAndGet();
            return State.RETRY;
        });
        locator.register("broken", (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            throw new IllegalStateException("broken");
        });
        // The handler returns the state named in its config, here RETRY, so an exception counts as
        // a retryable attempt.
        locator.register("handler", (Function<Props, BiFunction<SimpleEvent, Exception, State>>) props -> (e, x) -> State.valueOf((String) props.get("state")));
        locator.register("state", (Function<SimpleEvent, Object>) e -> e.getState() + " " + e.getPayload());
        final Context<List<Object>, String> context = context("'result-mapper': 'state', ",
                "{'name': 's1', 'processors': [{'supplier': 'flaky'}], 'retry-strategy': {'attempts': 3},"
                        + " 'exception-handler': {'supplier': 'handler', 'config': {'state': 'RETRY'}}}",
                "{'name': 's2', 'processors': [{'supplier': 'stubborn'}], 'retry-strategy': {'attempts': 2}}",
                "{'name': 's3', 'skippable': false, 'processors': [{'supplier': 'broken'}]}");
        // s1: two throws become RETRY, and the third attempt logs flaky and succeeds. s2: RETRY on
        // both of its 2 attempts, leaving RETRY. s3 is not skippable, so broken runs, and its
        // exception, with no handler, yields FAILURE, which the state mapper prints before the
        // payload.
        assertEquals("FAILURE [flaky]", context.getEndpoint().apply(log()));
        assertEquals(3, flaky.get());
        // Two runs for attempts 2, so attempts counts all runs, not extra runs after the first.
        assertEquals(2, stubborn.get());
    }

    @Test
    void contextsThatBreakARuleAreNotBuilt() throws Exception {
        step("a", State.SUCCESS);
        locator.register("route", (IntFunction<ToIntFunction<SimpleEvent>>) n -> e -> 0);
        // Concurrency 0, a route resolver with concurrency 1 and a route resolver with concurrency
        // 6 are each refused when the context is built.
        for (String stage : List.of("'concurrency': 0", "'concurrency': 1, 'route-resolver': 'route'", "'concurrency': 6, 'route-resolver': 'route'")) {
            assertThrows(RuntimeException.class, () -> context("", "{'name': 's', " + stage + ", 'processors': [{'supplier': 'a'}]}"));
        }
        // Concurrency 4 with the same resolver builds without error.
        context("", "{'name': 's', 'concurrency': 4, 'route-resolver': 'route', 'processors': [{'supplier': 'a'}]}");
        final String stages = "'stages': [{'name': 's', 'processors': [{'supplier': 'a'}]}, {'name': 't', 'processors': [{'supplier': 'a'}]}]";
        // {'s': ['u']} names a stage that does not exist; in the second case, visiting s reaches t
        // and then s again while s is still being visited, so Graph reports a cycle.
        for (String dependencies : List.of("{'s': ['u']}", "{'s': ['t'], 't': ['s']}")) {
            assertThrows(RuntimeException.class, () -> configuration("'c': {'workflow': {" + stages + ", 'dependencies': " + dependencies + "}}").getContext("c", locator));
        }
    }

    @Test
    void processorResourcesInEveryShapeAndTheirCloseActions() throws Exception {
        step("x", State.SUCCESS);
        final List<Object> tools = new ArrayList<>();
        final AtomicBoolean closed = new AtomicBoolean();
        locator.register("tools", tools);
        locator.register("closed", (Runnable) () -> closed.set(true));
        // Given both config and contexts, the resource is a BiFunction of Config and the endpoints
        // by context name; cn sends log("cn") through context other, whose stage adds x.
        locator.register("cn", (BiFunction<Config, Map<String, Function<List<Object>, List<Object>>>, Function<SimpleEvent, State>>) (config, contexts) -> e -> {
            e.<List<Object>>getPayload().addAll(contexts.get("other").apply(log(config.<String>get("name"))));
            return State.SUCCESS;
        });
        // With tools and no config the resource is a Supplier of BiFunction, given the tools
        // resource as its second argument.
        locator.register("t", (Supplier<BiFunction<SimpleEvent, List<Object>, State>>) () -> (e, t) -> {
            t.add("t");
            return State.SUCCESS;
        });
        locator.register("ct", (Function<Config, BiFunction<SimpleEvent, List<Object>, State>>) config -> (e, t) -> {
            t.add(config.get("name"));
            return State.SUCCESS;
        });
        final Configuration configuration = configuration("'other': {'workflow': {'stages': [{'name': 's', 'processors': [{'supplier': 'x'}]}]}},"
                + "'c': {'workflow': {'stages': [{'name': 's', 'processors': [{'supplier': 'cn', 'contexts': ['other'], 'config': {'name': 'cn'}},"
                + " {'supplier': 't', 'tools': 'tools'}, {'supplier': 'ct', 'tools': 'tools', 'config': {'name': 'ct'}, 'on-close': 'closed'}]}]}}");
        final Context<List<Object>, List<Object>> context = configuration.getContext("c", locator);
        // The payload gets the list that other returns, [cn, x]; t and ct write into the shared
        // tools list instead.
        assertEquals(List.of("cn", "x"), context.getEndpoint().apply(log()));
        assertEquals(List.of("t", "ct"), tools);
        assertFalse(closed.get());
        // The on-close action runs only when the context shuts down, not after each event.
        context.shutdown();
        assertTrue(closed.get());
    }

    @Test
    void cleanShutdownWaitsForEventsInFlightAndLaterCallsAnswerNull() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        locator.register("wait", (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            started.countDown();
            await(release);
            return State.SUCCESS;
        });
        final Context<List<Object>, List<Object>> context = context("'clean-shutdown': true, ", "{'name': 's', 'processors': [{'supplier': 'wait'}]}");
        // The first call blocks in wait until release, so shutdown starts with an event in flight.
        final CompletableFuture<List<Object>> inFlight = CompletableFuture.supplyAsync(() -> context.getEndpoint().apply(log("first")), THREADS);
        await(started);
        final CompletableFuture<Void> shutdown = CompletableFuture.runAsync(context::shutdown, THREADS);
        Thread.sleep(200);
        // After 200 ms the clean shutdown is still waiting on the in-flight event.
        assertFalse(shutdown.isDone());
        release.countDown();
        shutdown.get(5, TimeUnit.SECONDS);
        assertEquals(List.of("first"), inFlight.get());
        // Once shut down, the endpoint answers null.
        assertNull(context.getEndpoint().apply(log()));
        locator.register("broken", (Supplier<Predicate<SimpleEvent>>) () -> e -> {
            throw new IllegalStateException("broken");
        });
        final Context<List<Object>, List<Object>> broken = context("'clean-shutdown': true, ", "{'name': 's', 'filter': {'supplier': 'broken'}, 'processors': [{'supplier': 'wait'}]}");
        // An exception thrown by a filter reaches the caller, and the shutdown below must still
        // end within 5 seconds afterwards.
        assertThrows(IllegalStateException.class, () -> broken.getEndpoint().apply(log()));
        CompletableFuture.runAsync(broken::shutdown, THREADS).get(5, TimeUnit.SECONDS);
    }

    @Test
    void theThrottleHoldsCallsBeyondItsThresholdUntilAnEventIsAcknowledged() throws Exception {
        final AtomicInteger entered = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        final List<Boolean> heard = Collections.synchronizedList(new ArrayList<>());
        locator.register("heard", (Function<Props, Consumer<Boolean>>) props -> heard::add);
        locator.register("wait", (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            entered.incrementAndGet();
            await(release);
            return State.SUCCESS;
        });
        // The size throttle with threshold 1 lets one call in at a time; heard records each
        // Boolean that the throttle reports.
        final Context<List<Object>, List<Object>> context = context("'throttle': {'type': {'supplier': 'protean::throttle::size', 'config': {'threshold': 1}}, 'listeners': [{'supplier': 'heard'}]}, ",
                "{'name': 's', 'processors': [{'supplier': 'wait'}]}");
        final CompletableFuture<List<Object>> first = CompletableFuture.supplyAsync(() -> context.getEndpoint().apply(log(1)), THREADS);
        final CompletableFuture<List<Object>> second = CompletableFuture.supplyAsync(() -> context.getEndpoint().apply(log(2)), THREADS);
        Thread.sleep(300);
        // The second call is held before reaching the stage while the first waits on release, and
        // the listener has heard one change.
        assertEquals(1, entered.get());
        assertEquals(List.of(false), heard);
        release.countDown();
        first.get(5, TimeUnit.SECONDS);
        second.get(5, TimeUnit.SECONDS);
        assertEquals(2, entered.get());
        // Both calls have finished, and the listener heard four changes in this order.
        assertEquals(List.of(false, true, false, true), heard);
    }

    @Test
    void listenersHearEachStageAndOneE2eReportOnlyWithStatisticsOn() throws Exception {
        step("a", State.SUCCESS);
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        final AtomicInteger acknowledged = new AtomicInteger();
        locator.register("stats", (Function<Props, StatsListener<SimpleEvent>>) props -> (context, e, stage, start, end) -> heard.add(context + ":" + stage));
        // Cast to AckListener, the lambda takes no stage; the count below shows one call per
        // endpoint call, with statistics on.
        locator.register("acks", (Function<Props, StatsListener<SimpleEvent>>) props -> (AckListener<SimpleEvent>) (context, e, start, end) -> acknowledged.incrementAndGet());
        final String[] stages = {"{'name': 's1', 'processors': [{'supplier': 'a'}]}", "{'name': 's2', 'processors': [{'supplier': 'a'}]}"};
        for (boolean statistics : new boolean[] {true, false}) {
            final Context<List<Object>, List<Object>> context = context("'analytics': {'statistics': " + statistics
                    + ", 'listeners': [{'supplier': 'stats'}, {'supplier': 'acks'}]}, ", stages);
            context.getEndpoint().apply(log());
            context.getEndpoint().apply(log());
        }
        // Only the statistics-on pass is heard: s1, s2 and e2e for each of its two calls; with
        // statistics off the aggregate has no listeners.
        assertEquals(List.of("c:s1", "c:s2", "c:e2e", "c:s1", "c:s2", "c:e2e"), heard);
        assertEquals(2, acknowledged.get());
    }

    @Test
    void eventsComeFromTheCacheAndGoBackToIt() throws Exception {
        final List<SimpleEvent> events = new ArrayList<>();
        locator.register("keep", (Supplier<Function<SimpleEvent, State>>) () -> e -> {
            events.add(e);
            // Each use must start without the prop set during an earlier use, so a reused event
            // comes back reset.
            assertFalse(e.containsProp("kept"));
            e.setProp("kept", true);
            return State.SUCCESS;
        });
        locator.register("single", (Function<Props, SimpleEvent>) props -> new SingleThreadEvent(new Config(props)));
        final String stage = "{'name': 's', 'processors': [{'supplier': 'keep'}]}";
        // A cache of size 1 with the default event type, then no cache, then a cache of size 1
        // with the single-thread event type.
        for (String options : List.of("'event': {'cache': {'size': 1}}, ", "", "'event': {'type': {'supplier': 'single'}, 'cache': {'size': 1}}, ")) {
            final Context<List<Object>, List<Object>> context = context(options, stage);
            context.getEndpoint().apply(log());
            context.getEndpoint().apply(log());
        }
        assertSame(events.get(0), events.get(1));
        assertNotSame(events.get(2), events.get(3));
        // With a cache, the second call gets the event the first call gave back; without one, each
        // call makes a new event.
        assertSame(events.get(4), events.get(5));
    }

    /**
     * Bounded so that a missed countDown fails the test; the interrupt becomes unchecked because
     * the callers are lambdas that cannot throw InterruptedException.
     */
    private static void await(final CountDownLatch latch) {
        try {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException x) {
            throw new IllegalStateException(x);
        }
    }
}
