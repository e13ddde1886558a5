/*
 * Analytics configuration holding a statistics flag and listener options.
 */
package io.gitlab.mitanor.protean.configuration;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AnalyticsOptions {

    private boolean statistics;

    /**
     * The default is an immutable empty list, so listeners must be set as a whole rather than
     * added.
     */
    private List<GenericOptions> listeners = Collections.emptyList();

}
