// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.TwoColumnLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

public class TwoColumnLayoutStrategy {

    public com.ulcjava.base.application.ULCComponent layout(java.util.Map<com.talbero.framework.metafields.MetafieldId,com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget> a0) { return null; }
}
