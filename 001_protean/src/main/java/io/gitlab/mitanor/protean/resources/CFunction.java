/*
 * Turns a Config into a function that maps an event to its State.
 */
package io.gitlab.mitanor.protean.resources;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.event.State;

import java.util.function.Function;

interface CFunction<E> extends Function<Config, Function<E, State>> {}
