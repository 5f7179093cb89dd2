package de.vw.exam.shared.ws1.basetypes;

/**
 * Stand-in for the model server's element kinds (see ExamServer): the kinds of model elements the
 * test runner browses and exports.
 */
public enum ElementKind {
    TEST_LOGIC, LIBRARY, PACKAGE, TEST_CAMPAIGN, TEST_SUITE, TEST_GROUP
}
