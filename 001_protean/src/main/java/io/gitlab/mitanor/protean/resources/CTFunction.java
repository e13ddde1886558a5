/*
 * Turns a Config into a function taking an event and a second value and returning State.
 */
package io.gitlab.mitanor.protean.resources;

import io.gitlab.mitanor.protean.configuration.Config;
import io.gitlab.mitanor.protean.event.State;

import java.util.function.BiFunction;
import java.util.function.Function;

interface CTFunction<E, T> extends Function<Config, BiFunction<E, T, State>> {}
