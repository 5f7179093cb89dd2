package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Stand-in for the model server's transfer object of a test campaign, see ExamServer.
 */
public class TestCampaignTO extends ModelElementTO {

    /** Creates an empty transfer object; the server fills id and name. */
    public TestCampaignTO() {
        super(ElementKind.TEST_CAMPAIGN);
    }
}
