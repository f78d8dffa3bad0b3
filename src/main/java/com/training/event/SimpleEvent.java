/*
 * Events that carry no data; the single constant signals a profile update.
 */
package com.training.event;

public enum SimpleEvent {

    PROFILE_UPDATE

}
