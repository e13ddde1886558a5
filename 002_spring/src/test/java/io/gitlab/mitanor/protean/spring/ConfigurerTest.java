/*
 * Starts a Spring context from the Configurer class and expects a Configurer bean in it;
 * try-with-resources closes the context.
 */
package io.gitlab.mitanor.protean.spring;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ConfigurerTest {

    @Test
    void aSpringContextStartsFromTheConfigurerAndHoldsIt() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Configurer.class)) {
            assertNotNull(context.getBean(Configurer.class));
        }
    }
}
