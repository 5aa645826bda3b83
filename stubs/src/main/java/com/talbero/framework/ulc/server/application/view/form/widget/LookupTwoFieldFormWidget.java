// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class LookupTwoFieldFormWidget extends com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget {
}
