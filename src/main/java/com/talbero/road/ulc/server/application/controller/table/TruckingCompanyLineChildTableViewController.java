/*
 * Child table controller for trucking company lines whose create and update forms both get
 * TruckingCompanyLineLayoutStrategy through a private form view factory. Its create command also
 * builds its data command as a ParentAwareCreateFormDataCommand that is given this controller, the
 * form view and the form window. The update command keeps the data command of
 * ShowUpdateFormCommand.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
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
import com.talbero.road.ulc.server.application.view.form.TruckingCompanyLineLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

public class TruckingCompanyLineChildTableViewController extends ArgoDefaultVariformChildTableViewController {
  public TruckingCompanyLineChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
    super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
  }

  @Override
  protected IEntityCommand createCreateCommand(String inFormId, final IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new TruckingCompanyLineFormViewFactory(inForm, inFormAction);
      }
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        // TruckingCompanyLineChildTableViewController.this passes the outer controller, not the
        // anonymous command, to the data command.
        return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(TruckingCompanyLineChildTableViewController.this, inMetafieldFormView, inFormWindow);
      }
    };
  }


  @Override
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    // This command has no createCommand override, unlike the create command, so saving an update
    // goes through the ShowUpdateFormCommand default.
    return new ShowUpdateFormCommand(inFormId){
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new TruckingCompanyLineFormViewFactory(inForm, inFormAction);
      }

    };
  }

  /**
   * The factory is static because it uses nothing from the controller. It only swaps the default
   * layout for the trucking company line layout.
   */
  private static class TruckingCompanyLineFormViewFactory extends DefaultMetafieldFormViewFactory {

    TruckingCompanyLineFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    @Override
    protected ILayoutStrategy createLayout() {
      return new TruckingCompanyLineLayoutStrategy();
    }
  }

}
