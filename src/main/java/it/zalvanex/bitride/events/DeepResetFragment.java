/*
 * Empty class with no state or behaviour; only its type can mean anything.
 */
package it.zalvanex.bitride.events;

public class DeepResetFragment {

}
