/*
 * Configures a throttle: a type whose supplier defaults to THROTTLE, and listener options that
 * start empty; Lombok's NonNull makes the setter reject a null list.
 */
package io.gitlab.mitanor.protean.configuration;

import static io.gitlab.mitanor.protean.configuration.Defaults.THROTTLE;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ThrottleOptions {
	
	@Getter
	@Setter
	private GenericOptions type = GenericOptions.builder().supplier(THROTTLE).build();
	
	@Getter
	@Setter
	@NonNull
	private List<GenericOptions> listeners = Collections.emptyList();
}
