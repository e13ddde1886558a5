/*
 * Adapts an unbounded LinkedTransferQueue so that each put hands its element straight to a
 * consumer, blocking the producer until one takes it; a factory for it is registered under TYPE.
 */
package io.gitlab.mitanor.protean.exchanges.blocking;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.resources.Registrar;

import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TransferQueue;

public class LinkedSyncTransferExchange<E> extends AbstractBlockingExchange<TransferQueue<E>, E> {

    public static class _Registrar implements Registrar{
        static {
            // Runs when ServiceLoader instantiates this registrar, binding TYPE to the private
            // constructor as the factory.
            REGISTRY.register(
                    TYPE,
                    LinkedSyncTransferExchange::new
            );
        }

        @Override
        public String toString() {
            return "LinkedSyncTransferExchange::Registrar";
        }
    }

    public static final String TYPE = "protean::exchange::java::linkedTransferQ::sync";

    private final Writer<E> writer = new LinkedTransferWriter();

    @Override
    public Writer<E> newWriter() {
        // All producers get this one writer, which only forwards to the shared queue.
        return writer;
    }

    private LinkedSyncTransferExchange(int capacity, boolean isMultiProducer, Config options) {
        // The transfer queue is unbounded; with transfer, an element sits in it only while its
        // producer waits for a taker.
        super(new LinkedTransferQueue<>());
    }

    private class LinkedTransferWriter implements Writer<E> {

        @Override
        public boolean put(E e) {
            // An interrupt while waiting for a consumer gives up: put keeps the interrupt and
            // returns false.
            try {
                queue.transfer(e);
                return true;
            } catch (InterruptedException x) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
