/*
 * Adapts an unbounded LinkedTransferQueue to the blocking exchange base class, registered under
 * TYPE, where put enqueues without waiting for a consumer.
 */
package io.gitlab.mitanor.protean.exchanges.blocking;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.resources.Registrar;

import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TransferQueue;

public class LinkedTransferExchange<E> extends AbstractBlockingExchange<TransferQueue<E>, E>  {

    public static class _Registrar implements Registrar{
        static {
            // Binds TYPE to the public constructor when ServiceLoader instantiates this registrar
            // and so runs this block.
            REGISTRY.register(
                    TYPE,
                    LinkedTransferExchange::new
            );
        }

        @Override
        public String toString() {
            return "LinkedTransferExchange::Registrar";
        }
    }

    public static final String TYPE = "protean::exchange::java::linkedTransferQ";

    private final Writer<E> writer = new LinkedTransferWriter();

    public LinkedTransferExchange(int capacity, boolean isMultiProducer, Config options) {
        super(new LinkedTransferQueue<>());
    }

    @Override
    public Writer<E> newWriter() {
        return writer;
    }

    private class LinkedTransferWriter implements Writer<E> {

        @Override
        public boolean put(E e) {
            // The queue is unbounded, so put does not wait and the loop returns true on its first
            // pass; an interrupt would only be printed and the put retried.
            while (true){
                try {
                    queue.put(e);
                    return true;
                } catch (InterruptedException x) {
                    x.printStackTrace();
                }
            }
        }
    }
}
