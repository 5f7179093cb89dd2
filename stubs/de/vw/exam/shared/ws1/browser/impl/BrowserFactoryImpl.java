package de.vw.exam.shared.ws1.browser.impl;

import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;

/**
 * Stand-in for the model server's factory of browser transfer objects (see ExamServer).
 */
public class BrowserFactoryImpl {

    /** The single factory. */
    public static final BrowserFactoryImpl eINSTANCE = new BrowserFactoryImpl();

    /**
     * @return a new, empty package element, e.g. as a placeholder that carries only an id
     */
    public ModelElementTO createPackageBrowserTO() {
        return new PackageTO();
    }
}
