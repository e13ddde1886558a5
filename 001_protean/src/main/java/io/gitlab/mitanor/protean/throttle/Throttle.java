/*
 * Declares a permit-based throttle and a shared registry where implementations register factories
 * that build one from a config and a listener.
 */
package io.gitlab.mitanor.protean.throttle;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.resources.Registry;

import java.util.function.Consumer;

public interface Throttle {

	Registry<Factory> REGISTRY
			= new Registry<>();

	boolean isActive();
	void acquire();
	void release();

	interface Factory {
		Throttle newInstance(Config config, Consumer<Boolean> listener);
	}
}
