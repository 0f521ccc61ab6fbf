/*
 * Operating modes for a SMARTPED device.
 */
package it.zalvanex.bikesdk.enums;

public enum SmartpedMode {
    OFF,
    PEDELEC,
    FUN;
}
