/*
 * Carries one public flag. The Boolean argument is unboxed, so passing null throws
 * NullPointerException.
 */
package it.zalvanex.bikesdk.events;

@SuppressWarnings("UnusedDeclaration")
public class MaintenanceEvent
{
    public boolean isRecalled = false;

    public MaintenanceEvent(Boolean isRecalled)
    {
        this.isRecalled = isRecalled;
    }
}
