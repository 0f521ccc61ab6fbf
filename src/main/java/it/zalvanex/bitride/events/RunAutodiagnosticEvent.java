/*
 * Marker class without fields; an instance carries nothing beyond its type.
 */
package it.zalvanex.bitride.events;

public class RunAutodiagnosticEvent {

}
