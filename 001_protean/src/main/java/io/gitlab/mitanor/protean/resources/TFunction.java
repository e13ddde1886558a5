/*
 * Supplies a function taking an event and a second value, returning State.
 */
package io.gitlab.mitanor.protean.resources;

import io.gitlab.mitanor.protean.event.State;

import java.util.function.BiFunction;
import java.util.function.Supplier;

interface TFunction<E, T> extends Supplier<BiFunction<E, T, State>> {}
