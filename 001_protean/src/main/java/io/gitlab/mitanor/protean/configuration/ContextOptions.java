/*
 * Top-level configuration of a context, grouping the provider, executor, event, workflow,
 * analytics and throttle options. Workflow and throttle stay null unless configured, while the
 * other groups start from their own defaults. The JSON keys result-mapper and clean-shutdown map
 * onto the camel-case fields.
 */
package io.gitlab.mitanor.protean.configuration;

import static io.gitlab.mitanor.protean.configuration.Defaults.CONTEXT;
import static io.gitlab.mitanor.protean.configuration.Defaults.RESULT_MAPPER;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ContextOptions {

    private String provider = CONTEXT;

    private ExecutorOptions executor = new ExecutorOptions();

    private EventOptions event = new EventOptions();

    @JsonProperty("result-mapper") private String resultMapper = RESULT_MAPPER;

    private GraphOptions workflow;

    private AnalyticsOptions analytics = new AnalyticsOptions();

    private ThrottleOptions throttle;

    @JsonProperty("clean-shutdown") private boolean cleanShutdown;

}
