/*
 * Checks that ReturnCodeType.fromValue accepts the XML spelling of a code and rejects the
 * constant's name.
 */
package com.talbero.road.rest.beans;

import junit.framework.TestCase;

public class ReturnCodeTypeTest extends TestCase {

    public void testFromValueTakesTheXmlFormOnly() {
        assertSame(ReturnCodeType.CHASSIS_NOT_FOUND, ReturnCodeType.fromValue("ChassisNotFound"));
        try {
            // The constant name is refused, and the exception message is the rejected input.
            ReturnCodeType.fromValue("CHASSIS_NOT_FOUND");
            fail("the constant name is not the XML form");
        } catch (IllegalArgumentException expected) {
            assertEquals("CHASSIS_NOT_FOUND", expected.getMessage());
        }
    }
}
