/*
 * Shared default values: supplier names for the executor, exchange, event supplier and accessor,
 * cache, throttle, context and result mapper. It also holds the buffer size that the executor and
 * cache options start from.
 */
package io.gitlab.mitanor.protean.configuration;

public interface Defaults {

    String EXECUTOR = "protean::executor::sync";
    String EXCHANGE = "protean::exchange::java::linkedTransferQ";
    int BUFFER = 65536;
    String EVENT_SUPPLIER = "protean::event::supplier::thread-safe-event";
    String EVENT_ACCESSOR = "protean::event::accessor::simple-event";
    String EVENT_CACHE = "protean::event::cache::simple";
    String THROTTLE = "protean::throttle::size";
    String CONTEXT = "protean::context::simple";
    String RESULT_MAPPER = "protean::context::result-mapper";

}
