package io.gitlab.mitanor.protean.configuration;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named values, safe to share between threads; read by Jackson from a JSON object.
 */
public class Props extends ConcurrentHashMap<String, Object> {

    public Props() {
    }

    public Props(final Props props) {
        super(props);
    }

}
