/*
 * Uses field access, so JAXB reads and writes the two fields directly and the getters and setters
 * only pass values through.
 */
package com.talbero.road.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for DisplayMessageType complex type: the message text, with its return code as the msgID attribute.
 *
 * <pre>
 * &lt;complexType name="DisplayMessageType">
 *   &lt;simpleContent>
 *     &lt;extension base="{http://www.w3.org/2001/XMLSchema}string">
 *       &lt;attribute name="msgID" type="{}ReturnCodeType" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisplayMessageType", propOrder = {
    "value"
})
public class DisplayMessageType {

    // Marshalled as the element's text. A class with an @XmlValue field may carry attributes but
    // no child elements.
    @XmlValue
    protected String value;
    // A null code leaves the msgID attribute out of the XML.
    @XmlAttribute(name = "msgID")
    protected ReturnCodeType msgID;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ReturnCodeType getMsgID() {
        return msgID;
    }

    public void setMsgID(ReturnCodeType value) {
        this.msgID = value;
    }

}
