// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class AbstractCarinaFormValueListener {

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }
}
