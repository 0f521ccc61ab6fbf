/*
 * Empty class with no fields; only its type is carried.
 */
package it.zalvanex.bitride.events;

public class PasswordResetRequestedEvent {

}
