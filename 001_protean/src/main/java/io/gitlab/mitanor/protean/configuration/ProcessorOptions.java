/*
 * Adds a processor's context names, a tools value and an on-close value, read from the hyphenated
 * on-close key, to the generic options.
 */
package io.gitlab.mitanor.protean.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ProcessorOptions extends GenericOptions {
	
	@Getter
	@Setter
	private List<String> contexts = Collections.emptyList();
	
	@Getter
	@Setter
	private String tools;
	
	@Getter
	@Setter
	@JsonProperty("on-close")
	private String onClose;
}
