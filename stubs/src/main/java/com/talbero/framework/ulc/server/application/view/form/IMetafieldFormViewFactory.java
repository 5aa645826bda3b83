// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

/** Makes the view of a form. */
public interface IMetafieldFormViewFactory {

    IMetafieldFormView createFormView();
}
