// Stand-in for the host platform's com.talbero.framework.util.time.CodeTimer: a plain shell holding only the members the module calls.
package com.talbero.framework.util.time;

public class CodeTimer {

    public CodeTimer(org.apache.log4j.Logger a0) {
        }

    public CodeTimer(org.apache.log4j.Logger a0, org.apache.log4j.Level a1) {
        }

    public void enableDiagnostic(java.lang.String a0) {}

    public java.lang.Object getTotalMillis() { return null; }

    public void report(java.lang.String a0) {}
}
