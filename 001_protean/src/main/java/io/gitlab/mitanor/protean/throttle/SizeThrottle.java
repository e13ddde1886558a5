package io.gitlab.mitanor.protean.throttle;

import io.gitlab.mitanor.protean.configuration.Config;

import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

public class SizeThrottle implements Throttle {

	public static final String TYPE = "protean::throttle::size";

	private final Semaphore permits;
	private final Consumer<Boolean> listener;

	public static class Registrar implements io.gitlab.mitanor.protean.resources.Registrar {

		public Registrar() {
			// Binds TYPE to the private constructor, which fits Factory's signature.
			REGISTRY.register(TYPE, SizeThrottle::new);
		}

		@Override public String toString() {
			return "SizeThrottle::Registrar";
		}
	}

	interface Keys {
		String THRESHOLD = "threshold";
	}

	private SizeThrottle(Config config, Consumer<Boolean> listener) {
		// Defaults to 65536 permits when the threshold key is absent.
		final int threshold = config.getOrDefault(Keys.THRESHOLD, 65536);
		this.permits = new Semaphore(threshold);
		this.listener = listener;
	}

	/**
	 * The listener hears false when the last permit is taken. An interrupted wait keeps the
	 * interrupt and throws.
	 */
	@Override
	public void acquire() {
		try {
			this.permits.acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while waiting for a permit", e);
		}
		if (!isActive())
			this.listener.accept(false);
	}

	/**
	 * The listener hears true when a permit is given back after all were taken.
	 */
	@Override
	public void release() {
		if (!isActive())
			this.listener.accept(true);
		this.permits.release();
	}

	@Override
	public boolean isActive() {
		// False once every permit is held, so the next acquire would block.
		return this.permits.availablePermits() > 0;
	}
}
