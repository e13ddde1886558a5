/*
 * Empty marker type; ServiceLoader instantiates its implementations, whose static blocks register
 * factories.
 */
package io.gitlab.mitanor.protean.resources;

public interface Registrar {

}
