/*
 * Controls a child table of line gate restrictions shown under a master record. The create and
 * update commands both open forms through LineGateRestrictionFormViewFactory, which adds nothing
 * to the default form view factory beyond its constructor. The create command also replaces the
 * data command that saves the form, using a ParentAwareCreateFormDataCommand bound to this
 * controller.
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
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.ulcjava.base.application.ULCRootPane;

/**
 * Controller for the view managing line gate restrictions.
 */

public class LineGateRestrictionChildTableViewController extends ArgoDefaultVariformChildTableViewController {
    public LineGateRestrictionChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
    }

    /**
     * Create overrides two hooks: the form view factory, and the data command that runs when the
     * form is submitted.
     */
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction)
            {
                return new LineGateRestrictionFormViewFactory(inForm, inFormAction);
            }
            @Override
            protected ICreateFormDataCommand createCommand(
                    ULCRootPane inFormWindow,
                    IMetafieldFormView inMetafieldFormView)
            {
                // The qualified LineGateRestrictionChildTableViewController.this is needed because
                // plain this would be the anonymous command. Handing over the controller lets the
                // save step work with the child table that opened the form.
                return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(LineGateRestrictionChildTableViewController.this, inMetafieldFormView, inFormWindow);
            }

        };
    }

    /**
     * Method to create update command
     *
     * @param inFormId    Form Id
     * @param inTableView table view
     * @return ShowUpdateFormCommand
     */
    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Update only swaps the form view factory and keeps the base data command, unlike create
        // above.
        return new ShowUpdateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new LineGateRestrictionFormViewFactory(inForm, inFormAction);
            }
        };
    }
    /**
     * Static because it needs nothing from the controller. As a named subclass, it gives both
     * commands one shared factory type.
     */
    private static class LineGateRestrictionFormViewFactory extends DefaultMetafieldFormViewFactory {
        LineGateRestrictionFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

    }
}
