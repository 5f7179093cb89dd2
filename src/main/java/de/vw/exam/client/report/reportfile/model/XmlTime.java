/*
 * Converts Date values to XMLGregorianCalendar for the time fields of the report model, using one
 * shared DatatypeFactory.
 */
package de.vw.exam.client.report.reportfile.model;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Turns the dates of the report targets into the XML date-times of the result file.
 */
final class XmlTime {

    private static final DatatypeFactory FACTORY;

    static {
        try {
            // Created once in the static initializer. If no factory can be configured, class
            // loading fails with IllegalStateException, and every later use of XmlTime fails as
            // well.
            FACTORY = DatatypeFactory.newInstance();
        } catch (final DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private XmlTime() {
    }

    /**
     * @param date a point in time, or null
     * @return it as XML date-time, or null
     */
    static XMLGregorianCalendar of(final Date date) {
        if (date == null) {
            return null;
        }
        // The calendar uses the default time zone, so the written date-time carries the local
        // offset of the machine that wrote it.
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return FACTORY.newXMLGregorianCalendar(calendar);
    }
}
