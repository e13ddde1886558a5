/*
 * Executor configuration: the type and exchange start from the EXECUTOR and EXCHANGE keys in
 * Defaults, and buffer starts from BUFFER (65536). multiProducer starts false, and mode starts
 * from the ExecutorModeOptions defaults. The JSON key multi-producer maps to multiProducer.
 */
package io.gitlab.mitanor.protean.configuration;

import static io.gitlab.mitanor.protean.configuration.Defaults.BUFFER;
import static io.gitlab.mitanor.protean.configuration.Defaults.EXCHANGE;
import static io.gitlab.mitanor.protean.configuration.Defaults.EXECUTOR;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ExecutorOptions {

    private GenericOptions type = GenericOptions.builder()
            .supplier(EXECUTOR)
            .build();

    private int buffer = BUFFER;

    @JsonProperty("multi-producer") private boolean multiProducer;

    private GenericOptions exchange = GenericOptions.builder()
            .supplier(EXCHANGE)
            .build();

    private ExecutorModeOptions mode = new ExecutorModeOptions();

}
