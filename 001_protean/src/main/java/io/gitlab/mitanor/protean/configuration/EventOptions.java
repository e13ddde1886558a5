/*
 * Configures events: the supplier and accessor default to the EVENT_SUPPLIER and EVENT_ACCESSOR
 * keys. The reference resolver, read from JSON as reference-resolver, and the cache stay null
 * unless configured.
 */
package io.gitlab.mitanor.protean.configuration;

import static io.gitlab.mitanor.protean.configuration.Defaults.EVENT_ACCESSOR;
import static io.gitlab.mitanor.protean.configuration.Defaults.EVENT_SUPPLIER;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EventOptions {

    private GenericOptions type = GenericOptions.builder()
            .supplier(EVENT_SUPPLIER)
            .build();

    private String accessor = EVENT_ACCESSOR;

    @JsonProperty("reference-resolver") private String referenceIdResolver;

    private CacheOptions cache;

}
