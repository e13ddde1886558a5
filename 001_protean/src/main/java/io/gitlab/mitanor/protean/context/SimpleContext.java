/*
 * Wraps an EventExecutor as a Context whose endpoint function runs each payload through the
 * executor, optionally gated by a throttle. It registers its constructor under TYPE so contexts
 * can be built by type name.
 */
package io.gitlab.mitanor.protean.context;

import io.gitlab.mitanor.protean.Context;
import io.gitlab.mitanor.protean.EventExecutor;
import io.gitlab.mitanor.protean.analytics.AggregateStatsListener;
import io.gitlab.mitanor.protean.configuration.Configuration;
import io.gitlab.mitanor.protean.resources.Registrar;
import io.gitlab.mitanor.protean.throttle.Throttle;

import java.util.Objects;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SimpleContext<P,R> implements Context<P,R> {
	
	private static final Logger log = LogManager.getLogger(SimpleContext.class);
	
	private final Function<P, R> endpoint;
	private final Runnable shutdownAction;

	private <E> SimpleContext(String name,
			Configuration configuration, 
			AggregateStatsListener<E> statsListener, 
			EventExecutor<P, R> executor,
			Throttle throttle) {
		Objects.requireNonNull(executor, "executor cannot be null !!");
		// With no throttle the endpoint is a direct method reference; otherwise throttle.acquire()
		// is called before every execute.
		if(throttle == null) {
			endpoint = executor::execute;
		} else {
			endpoint = p -> {
				throttle.acquire();
				return executor.execute(p);
			};
		}
		// Shutdown reaches only the executor; the throttle is not touched.
		shutdownAction = executor::shutdown;
	}
	
	@Override
	public void shutdown() {
		shutdownAction.run();
	}
	@Override
	public Function<P, R> getEndpoint() {
		return endpoint;
	}
	
	public static final String TYPE = "protean::context::simple";
	
	public static class _Registrar implements Registrar {
		static {
			Context.REGISTRY.register(TYPE, 
					SimpleContext::new);
		}
		@Override
		public String toString() {
			return SimpleContext.class.getSimpleName() + "::Registrar";
		}
	}
}
