/*
 * Chooses the execution suppliers for ordered and unordered modes, each preset to its own supplier
 * name. The JSON keys un-ordered and force-defaults map to the camel-case fields, and
 * forceDefaults starts false.
 */
package io.gitlab.mitanor.protean.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ExecutorModeOptions {

    private GenericOptions ordered = GenericOptions.builder()
            .supplier("protean::exchange::execution::ordered")
            .build();

    @JsonProperty("un-ordered") private GenericOptions unOrdered = GenericOptions.builder()
            .supplier("protean::exchange::execution::unordered")
            .build();

    @JsonProperty("force-defaults") private boolean forceDefaults;

}
