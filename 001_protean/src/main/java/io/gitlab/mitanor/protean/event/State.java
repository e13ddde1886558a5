package io.gitlab.mitanor.protean.event;

/**
 * Processing outcome of an event; both event classes reset it to SUCCESS.
 */
public enum State {
	SUCCESS,
	FAILURE,
	RETRY,
	SKIPPED;
}
