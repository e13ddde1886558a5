/*
 * Defines a mutable event: identifier, string-keyed properties, config lookup, processing state,
 * start time and payload, with init resetting it for reuse.
 */
package io.gitlab.mitanor.protean.event;

import java.util.function.Supplier;

public interface SimpleEvent {

	void init(Supplier<Long> identifierGenerator);

	long getIdentifier();

	<T> T getProp(String key);

	<T> T setProp(String key, T value);

	boolean containsProp(String key);

	<T> T getConfig(String key);

	State getState();
	
	void setState(State state);

	long getStartEpochMillis();

	<T> T getPayload();

	<T> void setPayload(T payload);
}
