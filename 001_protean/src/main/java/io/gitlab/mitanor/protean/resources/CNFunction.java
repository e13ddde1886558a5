/*
 * Builds an event-to-State function from a Config plus a map of named functions passed alongside.
 */
package io.gitlab.mitanor.protean.resources;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.event.State;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

interface CNFunction<E> extends BiFunction<Config, Map<String, Function<?,?>>, Function<E, State>> {}
