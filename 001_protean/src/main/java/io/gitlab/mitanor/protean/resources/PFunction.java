/*
 * Supplies a function mapping an event to its State, taking no input.
 */
package io.gitlab.mitanor.protean.resources;

import io.gitlab.mitanor.protean.event.State;

import java.util.function.Function;
import java.util.function.Supplier;

interface PFunction<E> extends Supplier<Function<E, State>> {}
