// Stand-in for the host platform's com.talbero.framework.persistence.SystemRuntimeException: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class SystemRuntimeException extends java.lang.RuntimeException {

    public SystemRuntimeException(java.lang.String a0) {
        }
}
