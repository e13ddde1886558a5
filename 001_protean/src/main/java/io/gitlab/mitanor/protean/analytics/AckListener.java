/*
 * Narrows the stage callback to acknowledgements: eventProcessed forwards only the stage named
 * "e2e" to eventAcknowledged, dropping the stage name, and ignores every other stage.
 */
package io.gitlab.mitanor.protean.analytics;

import java.util.Objects;

public interface AckListener<E> extends StatsListener<E> {

    @Override default void eventProcessed(final String context, final E event, final String name,
                                           final long startMillis, final long endMillis) {
        if (Objects.equals("e2e", name))
            eventAcknowledged(context, event, startMillis, endMillis);
    }

    void eventAcknowledged(final String context, final E event, final long startMillis, final long endMillis);

}
