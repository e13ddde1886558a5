/*
 * Implements SimpleEvent with a plain HashMap and plain fields, with no synchronization. init
 * clears properties and payload, sets state to SUCCESS, draws a new identifier and stamps the
 * start time.
 */
package io.gitlab.mitanor.protean.event;

import io.gitlab.mitanor.protean.configuration.Config;

import java.util.HashMap;
import java.util.function.Supplier;

public class SingleThreadEvent implements SimpleEvent {
	private final HashMap<String, Object> props = new HashMap<>();
	private final Config confProps;
	private State state;
	/**
	 * Boxed and null until init runs, so calling getIdentifier first throws a NullPointerException
	 * on unboxing.
	 */
	private Long identifier;
	private long startEpochMillis;
	private Object payload;
	
	public SingleThreadEvent(Config config) {
		this.confProps = new Config(config);
	}
	
	@Override
	public void init(Supplier<Long> identifierGenerator) {
		this.props.clear();
		this.payload = null;
		this.state = State.SUCCESS;
		this.identifier = identifierGenerator.get();
		startEpochMillis = System.currentTimeMillis();
	}
	
	@Override
	public long getIdentifier() {
		return this.identifier;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getProp(String key) {
		// The unchecked cast cannot fail here; a wrong type surfaces as a ClassCastException where
		// the caller assigns the result.
		return (T) props.get(key);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T setProp(String key, T value) {
		// Returns the previous value for the key, or null if there was none.
		return (T) props.put(key, value);
	}

	@Override
	public boolean containsProp(String key) {
		return props.containsKey(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getConfig(String key) {
		return confProps.get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getPayload() {
		return (T) payload;
	}

	@Override
	public <T> void setPayload(T payload) {
		this.payload = payload;
	}

	@Override
	public State getState() {
		return state;
	}
	
	@Override
	public void setState(State state) {
		this.state = state;
	}
	
	@Override
	public long getStartEpochMillis() {
		return startEpochMillis;
	}
}
