/*
 * Fans each stage report out to a fixed collection of listeners, so a context holds one listener
 * whatever their count.
 */
package io.gitlab.mitanor.protean.analytics;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

/**
 * Passes each report on to every listener, in order.
 */
@RequiredArgsConstructor
public class AggregateStatsListener<E> implements StatsListener<E> {

    private final Collection<StatsListener<E>> listeners;

    @Override
    public void eventProcessed(final String context, final E event, final String stage,
                               final long startMillis, final long endMillis) {
        // An empty collection makes every report a no-op; a listener that throws stops the ones
        // after it.
        listeners.forEach(listener -> listener.eventProcessed(context, event, stage, startMillis, endMillis));
    }

}
