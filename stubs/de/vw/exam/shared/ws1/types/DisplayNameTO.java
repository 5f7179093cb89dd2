package de.vw.exam.shared.ws1.types;

/**
 * Stand-in for the model server's name transfer object (see ExamServer): the name of a model
 * element as it is shown to the user.
 */
public class DisplayNameTO {

    private final String displayText;

    /**
     * @param displayText the shown name
     */
    public DisplayNameTO(final String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    @Override
    public String toString() {
        return this.displayText;
    }
}
