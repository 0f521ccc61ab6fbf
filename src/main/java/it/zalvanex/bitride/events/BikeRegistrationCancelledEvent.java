/*
 * Empty class with no fields; receivers can tell it apart only by its type.
 */
package it.zalvanex.bitride.events;

public class BikeRegistrationCancelledEvent {

}
