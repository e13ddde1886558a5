/*
 * Workflow configuration: a list of stage node options and a map from a name to the names it
 * depends on, empty and immutable by default.
 */
package io.gitlab.mitanor.protean.configuration;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GraphOptions {

    private List<NodeOptions> stages;

    private Map<String, List<String>> dependencies = Collections.emptyMap();

}
