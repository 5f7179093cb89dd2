package de.vw.exam.client.common.adapter;

import de.vw.exam.shared.ws1.base.ModelElementTO;

/**
 * Adapter from an object of the client to the model server's element it stands for.
 */
public interface IElementTOAdapter {

    /**
     * @param o the adapted object
     * @return the model server's element for the object, or null if it has none
     */
    ModelElementTO adapt(Object o);
}
