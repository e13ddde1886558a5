/*
 * Seeds a registry with the default event supplier, event accessor and result mapper under the
 * names Defaults gives, so a context whose options name nothing else still builds. Callers
 * register their own resources on top of these. The private accessor maps the EventAccessor calls
 * onto SimpleEvent's own methods.
 */
package io.gitlab.mitanor.protean.resources;

import static io.gitlab.mitanor.protean.configuration.Defaults.EVENT_ACCESSOR;
import static io.gitlab.mitanor.protean.configuration.Defaults.EVENT_SUPPLIER;
import static io.gitlab.mitanor.protean.configuration.Defaults.RESULT_MAPPER;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Props;
import io.gitlab.mitanor.protean.event.EventAccessor;
import io.gitlab.mitanor.protean.event.SimpleEvent;
import io.gitlab.mitanor.protean.event.State;
import io.gitlab.mitanor.protean.event.ThreadSafeEvent;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * The caller's named resources (processors, filters, handlers, tools...), starting with the
 * defaults that Defaults names for events and results.
 */
public class ResourceLocator extends Registry<Object> {

    public ResourceLocator() {
        register(EVENT_SUPPLIER, (Function<Props, SimpleEvent>) props -> new ThreadSafeEvent(new Config(props)));
        // One accessor instance per locator, so every context using the default shares its
        // identifier counter.
        register(EVENT_ACCESSOR, new SimpleEventAccessor());
        // The default result is the event's payload object.
        register(RESULT_MAPPER, (Function<SimpleEvent, Object>) SimpleEvent::getPayload);
    }

    /**
     * Empty for a null name; throws for a name that nothing was registered under.
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> optionalLookupOrThrow(final String name, final String type) {
        // A null name gives Optional.empty() without a lookup; Processor.supplier uses this to
        // turn a missing on-close into a no-op.
        return name == null ? Optional.empty() : Optional.of((T) lookupOrThrow(name, type));
    }

    private static class SimpleEventAccessor implements EventAccessor<SimpleEvent, Object> {

        /**
         * incrementAndGet starts identifiers at 1 and never hands two callers the same value.
         */
        private final AtomicLong identifiers = new AtomicLong();

        @Override public long getIdentifier(final SimpleEvent event) {
            return event.getIdentifier();
        }

        @Override public void setState(final SimpleEvent event, final State state) {
            event.setState(state);
        }

        @Override public State getState(final SimpleEvent event) {
            return event.getState();
        }

        @Override public long getStartEpochMillis(final SimpleEvent event) {
            return event.getStartEpochMillis();
        }

        @Override public void initialize(final SimpleEvent event, final Object payload) {
            // Passes the counter as a supplier rather than a number, leaving the event to draw its
            // identifier through it.
            event.init(identifiers::incrementAndGet);
            event.setPayload(payload);
        }

        @Override public <T> T getConf(final SimpleEvent event, final String key) {
            return event.getConfig(key);
        }
    }
}
