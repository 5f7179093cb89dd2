package de.vw.exam.shared.ws1.browser;

import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.types.DisplayNameTO;

/**
 * Stand-in for the model server's browser transfer object of a test suite (see ExamServer): a test
 * suite as the model browser and the look-up by UUID hand it out, with its full (package-qualified)
 * name.
 */
public class TestSuiteBrowserTO extends TestSuiteTO {

    private DisplayNameTO fullname;

    /** The UUID; the same value as the id. */
    public String getUuid() {
        return getId();
    }

    public DisplayNameTO getFullname() {
        return this.fullname;
    }

    public void setFullname(final DisplayNameTO fullname) {
        this.fullname = fullname;
    }
}
