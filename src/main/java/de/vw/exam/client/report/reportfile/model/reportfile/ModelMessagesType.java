/*
 * Collects the messages of the model in a list that starts empty and is filled through its getter.
 * Each message is an instance of the nested static class, whose fields JAXB binds directly.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The model messages of a report.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ModelMessagesType {

    protected List<Modelmessage> modelmessage = new ArrayList<>();

    /**
     * @return the messages (live list)
     */
    public List<Modelmessage> getModelmessage() {
        return this.modelmessage;
    }

    /**
     * A message of the model, with its valuation and time.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Modelmessage {

        protected String name;
        protected String description;
        protected String valuation;
        protected XMLGregorianCalendar time;

        /**
         * @param value the message name
         */
        public void setName(final String value) {
            this.name = value;
        }

        /**
         * @param value the message text
         */
        public void setDescription(final String value) {
            this.description = value;
        }

        /**
         * @param value the valuation name
         */
        public void setValuation(final String value) {
            this.valuation = value;
        }
    }
}
