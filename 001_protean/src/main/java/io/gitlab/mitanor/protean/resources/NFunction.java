/*
 * Builds an event-to-State function from a map of named functions alone.
 */
package io.gitlab.mitanor.protean.resources;

import io.gitlab.mitanor.protean.event.State;

import java.util.Map;
import java.util.function.Function;

interface NFunction<E> extends Function<Map<String, Function<?,?>>, Function<E, State>> {}
