package de.vw.exam.client.common.ui.views;

/**
 * A view whose content can be re-read from its model on request.
 */
public interface IRefreshableView {

    /**
     * Re-reads the view's content from its model.
     */
    void refresh();
}
