/*
 * Callback told of a processed event stage with its start and end millis.
 */
package io.gitlab.mitanor.protean.analytics;

public interface StatsListener<E> {

    void eventProcessed(final String context, final E event, final String stage,
                        final long startMillis, final long endMillis);

}
