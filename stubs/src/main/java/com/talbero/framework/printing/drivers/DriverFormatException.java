// Stand-in for the host platform's com.talbero.framework.printing.drivers.DriverFormatException: a plain shell holding only the members the module calls.
package com.talbero.framework.printing.drivers;

public class DriverFormatException extends java.lang.RuntimeException {
}
