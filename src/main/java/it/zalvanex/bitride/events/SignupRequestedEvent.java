/*
 * Field-less marker type; receivers can act only on its type.
 */
package it.zalvanex.bitride.events;

public class SignupRequestedEvent {

}
