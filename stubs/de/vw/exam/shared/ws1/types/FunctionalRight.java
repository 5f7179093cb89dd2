package de.vw.exam.shared.ws1.types;

/**
 * Stand-in for the model server's list of functional rights: the functions whose use is granted
 * per user (see the functional-rights stand-in in de.vw.exam.client.utilities.util.functionalrights).
 */
public enum FunctionalRight {

    /** Export an execution structure from the model server. */
    EXPORT_EXECUTION_STRUCTURE
}
