package de.vw.exam.client.report.datamodel;

/**
 * An administrative test case (initialisation, de-initialisation, exception handling).
 */
public class AdminTest extends Test {
}
