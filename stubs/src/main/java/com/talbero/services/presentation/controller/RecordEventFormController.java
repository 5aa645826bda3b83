// Stand-in for the host platform's com.talbero.services.presentation.controller.RecordEventFormController: a plain shell holding only the members the module calls.
package com.talbero.services.presentation.controller;

public class RecordEventFormController {

    public void configure() {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public void setAttribute(java.lang.String a0, java.io.Serializable[] a1) {}

    public void setAttribute(java.lang.String a0, java.lang.String a1) {}
}
