// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

/** Lays a form's widgets out in a component. */
public interface ILayoutStrategy {

    /**
     * @param inOrderedFormWidgets the form's widgets by field id, in form order
     */
    com.ulcjava.base.application.ULCComponent layout(java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget> inOrderedFormWidgets);
}
