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

	@Override
	public void acquire() {
		// keep retrying until a permit is obtained, even when interrupted
		while (true) {
			try {
				this.permits.acquire();
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void release() {
		this.permits.release();
	}

	@Override
	public boolean isActive() {
		// False once every permit is held, so the next acquire would block.
		return this.permits.availablePermits() > 0;
	}
}
