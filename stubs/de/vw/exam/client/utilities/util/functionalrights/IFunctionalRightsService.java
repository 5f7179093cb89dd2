package de.vw.exam.client.utilities.util.functionalrights;

import de.vw.exam.shared.ws1.types.FunctionalRight;

/**
 * Stand-in for the product's functional-rights service: tells which functions the user may use.
 * The workbench offers it as the source provider
 * {@value FunctionalRightsSourceProvider#SOURCE_NAME} (see {@link FunctionalRightsSourceProvider}).
 */
public interface IFunctionalRightsService {

    /**
     * @param r a functional right
     * @return whether the user has it
     */
    boolean hasFunctionalRight(FunctionalRight r);
}
