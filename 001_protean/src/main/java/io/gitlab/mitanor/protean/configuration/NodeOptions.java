/*
 * Holds one node's settings as a Lombok bean with a getter and setter per field; the JsonProperty
 * names let Jackson map hyphenated keys such as retry-strategy onto camel-case fields.
 */
package io.gitlab.mitanor.protean.configuration;

import static io.gitlab.mitanor.protean.configuration.Defaults.BUFFER;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.mitanor.protean.functions.trial.Strategy;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class NodeOptions {
	
	@Getter
	@Setter
	private String name;
	
	@Getter
	@Setter
	private boolean skippable = true;
	
	@Getter
	@Setter
	private int concurrency = 1;
	
	@Getter
	@Setter
	private int buffer = BUFFER;
	
	@Getter
	@Setter
	private List<ProcessorOptions> processors;
	
	@Getter
	@Setter
	@JsonProperty("exception-handler")
	private GenericOptions exceptionHandler;
	
	@Getter
	@Setter
	private GenericOptions filter;
	
	@Getter
	@Setter
	@JsonProperty("route-resolver")
	private String routeResolver;

	/**
	 * When the key is absent, this holds the value from Strategy.DEFAULT rather than null.
	 */
	@Getter
	@Setter
	@JsonProperty("retry-strategy")
	private Strategy retryStrategy = Strategy.DEFAULT.get();
}
