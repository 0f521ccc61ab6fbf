/*
 * Holds one int mode value, fixed at construction since no setter exists, and returned by its
 * getter.
 */
package it.zalvanex.bikesdk.events;

@SuppressWarnings("UnusedDeclaration")
public class ChangedBikeModeCompletedEvent
{
    private int mUpdatedMode;

    public ChangedBikeModeCompletedEvent(int updatedMode)
    {
        this.mUpdatedMode = updatedMode;
    }

    public int getUpdatedMode()
    {
        return mUpdatedMode;
    }
}
