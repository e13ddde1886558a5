/*
 * Base exchange holding a continueProcessing flag that shutdown clears.
 */
package io.gitlab.mitanor.protean.exchanges;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractMessageExchange<E> implements MessageExchange<E> {
	protected final AtomicBoolean continueProcessing = new AtomicBoolean(true);
	
	@Override
	public void shutdown() {
		// lazySet may publish false to other threads later than a volatile set would.
		continueProcessing.lazySet(false);
	}
}
