/*
 * Configures the event cache: the supplier defaults to the EVENT_CACHE key and the size to the
 * shared BUFFER of 65536.
 */
package io.gitlab.mitanor.protean.configuration;

import static io.gitlab.mitanor.protean.configuration.Defaults.BUFFER;
import static io.gitlab.mitanor.protean.configuration.Defaults.EVENT_CACHE;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CacheOptions {

    private GenericOptions type = GenericOptions.builder()
            .supplier(EVENT_CACHE)
            .build();

    private int size = BUFFER;

}
