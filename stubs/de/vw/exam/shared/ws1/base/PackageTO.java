package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Stand-in for the model server's transfer object of a package, see ExamServer.
 */
public class PackageTO extends ModelElementTO {

    /** Creates an empty transfer object; the server fills id and name. */
    public PackageTO() {
        super(ElementKind.PACKAGE);
    }
}
