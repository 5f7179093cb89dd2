package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Stand-in for the model server's transfer object of a test suite, see ExamServer.
 */
public class TestSuiteTO extends ModelElementTO {

    /** Creates an empty transfer object; the server fills id and name. */
    public TestSuiteTO() {
        super(ElementKind.TEST_SUITE);
    }
}
