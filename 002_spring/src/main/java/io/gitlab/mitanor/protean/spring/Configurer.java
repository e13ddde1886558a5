/*
 * Marks a Spring configuration that registers annotated components found under this package and
 * its subpackages.
 */
package io.gitlab.mitanor.protean.spring;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(value = "io.gitlab.mitanor.protean.spring")
public class Configurer {
}
