/*
 * Child-table controller for gate yard blocks. Its create and update commands open their dialogs
 * through a form view factory whose layout is the gate yard block layout strategy. A fresh factory
 * is built for each form a command shows. The create command's data command is tied back to this
 * controller.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.road.ulc.server.application.view.form.GateYardBlockLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

/**
 * Overrides <code>ArgoDefaultVariformChildTableViewController</code>
 * so that the create/update dialogs use <code>GateYardBlockLayoutStrategy</code>.
 */
public class GateYardChildTableViewController extends ArgoDefaultVariformChildTableViewController {

  /**
   * CTOR
   */
  public GateYardChildTableViewController(String inTableVariformId, String inFormVariformId, MetafieldId inMasterRefFieldId) {
    super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
  }

  /**
   * CTOR
   */
  public GateYardChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
    super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
  }

  /**
   * Method defaults a show create form command.
   */
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    // When inFormId is null no create command is returned; otherwise the anonymous command
    // overrides both the data command and the view factory hooks.
    return inFormId == null ? null : new ShowCreateFormCommand(inFormId) {
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        // The qualified this passes the outer controller, along with the form view and window,
        // into the parent-aware data command.
        return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(GateYardChildTableViewController.this, inMetafieldFormView, inFormWindow);
      }

      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // Returning the yard block factory here is the only change to the create dialog's layout;
        // everything else comes from ShowCreateFormCommand.
        return new GateYardMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  /**
   * Creates a command for opening update form dialog
   */
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    // inFormId goes straight to the command with no null check, unlike the create path, and only
    // the view factory hook is replaced.
    return new ShowUpdateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new GateYardMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  /**
   * <code>IMetafieldFormViewFactory</code> for creating the update/create dialog
   * with the gate yard block layout.
   */
  private class GateYardMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

    /**
     * CTOR
     */
    public GateYardMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
      // The form and form action reach the default factory unchanged; only the layout hook is
      // overridden below.
      super(inForm, inFormAction);
    }

    /**
     * overrides to use GateYardBlockLayoutStrategy
     */
    protected ILayoutStrategy createLayout() {
      // Each layout request gets its own new strategy instance.
      return new GateYardBlockLayoutStrategy();
    }
  }
}
