/*
 * Implements SimpleEvent with each scalar field in an atomic holder and properties in a Props
 * instance, so a single read or write from any thread sees the current value. init resets the
 * fields one after another, not as one step, so a reader running alongside it can see a new
 * identifier with the old start time.
 */
package io.gitlab.mitanor.protean.event;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.configuration.Props;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public class ThreadSafeEvent implements SimpleEvent {
	private final Props props = new Props();
	private final Config confProps;
	
	private final AtomicReference<State> state;
	
	private final AtomicLong identifier;
	
	private final AtomicLong startEpochMillis;
	
	private final AtomicReference<Object> payload;
	
	/**
	 * Unlike SingleThreadEvent, an instance is usable before init: state is SUCCESS, identifier
	 * and start time are 0 and payload is null.
	 */
	public ThreadSafeEvent(Config config) {
		this.confProps = new Config(config);
		this.state = new AtomicReference<>(State.SUCCESS);
		this.identifier = new AtomicLong();
		this.startEpochMillis = new AtomicLong();
		this.payload = new AtomicReference<>();
	}
	
	@Override
	public void init(Supplier<Long> identifierGenerator) {
		this.props.clear();
		this.state.set(State.SUCCESS);
		this.identifier.set(identifierGenerator.get());
		this.startEpochMillis.set(System.currentTimeMillis());
		this.payload.set(null);
	}
	
	@Override
	public long getIdentifier() {
		return identifier.get();
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T> T getProp(String key) {
		return (T)props.get(key);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T setProp(String key, T value) {
		return (T)props.put(key, value);
	}

	@Override
	public boolean containsProp(String key) {
		return props.containsKey(key);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getConfig(String key) {
		// Config is built once in the constructor and init leaves it untouched, so it keeps the
		// same values across reuses.
		return confProps.get(key);
	}

	@Override
	public State getState() {
		return this.state.get();
	}
	
	@Override
	public void setState(State state) {
		this.state.set(state);
	}
	
	@Override
	public long getStartEpochMillis() {
		return startEpochMillis.get();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getPayload() {
		return (T)this.payload.get();
	}

	@Override
	public <T> void setPayload(T payload) {
		this.payload.set(payload);
	}
}
