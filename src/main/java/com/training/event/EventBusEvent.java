/*
 * Marker annotation with no members; default retention keeps it out of run-time reflection.
 */
package com.training.event;

public @interface EventBusEvent {
}
