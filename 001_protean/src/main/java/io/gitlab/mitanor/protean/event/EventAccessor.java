/*
 * Lets code read and write the identifier, state, start time and config of any event type.
 */
package io.gitlab.mitanor.protean.event;

public interface EventAccessor<E, P> {

    long getIdentifier(E event);

    void setState(E event, State state);

    State getState(E event);

    long getStartEpochMillis(E event);


    void initialize(E event, P payload);

    <T> T getConf(E event, String key);
}
