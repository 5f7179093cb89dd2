package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * An administrative test case (initialisation, de-initialisation, exception handling).
 */
public class AdminTest extends Test {

    @Override
    public AdminTest reload(final DbSession session) {
        return (AdminTest) super.reload(session);
    }
}
