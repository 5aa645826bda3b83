// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class UpdateFormDataCommand implements com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand {

    public UpdateFormDataCommand(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0, com.ulcjava.base.application.ULCRootPane a1) {
        }

    public void addRegisteredActionElement(com.talbero.framework.presentation.util.UserAction a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    public void addRegisteredActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableLocation.TableLocationList a1) {}

    protected void configureTableView(com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a0) {}

    public java.util.List getApptActions() { return null; }

    protected com.talbero.framework.portal.FieldChanges getFieldChanges() { return null; }

    public java.lang.Object getUserContext() { return null; }

    public void removeActionElement(java.lang.Object a0, java.lang.Object a1) {}

    protected com.talbero.framework.portal.BizResponse submitChanges(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) { return null; }

    public static interface IUpdateListener {
    }
}
