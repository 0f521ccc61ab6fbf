/*
 * Holds an int number and a float y position, both fixed at construction and read back through
 * getters.
 */
package it.zalvanex.bitride.events;

public class ShowFaqExpandedLayoutEvent {

    private int   number;
    private float yPosition;

    public ShowFaqExpandedLayoutEvent(int number, float yPosition) {
        this.number    = number;
        this.yPosition = yPosition;
    }

    public int getNumber() {
        return number;
    }

    public float getYPosition() {
        return yPosition;
    }
}
