/*
 * Runs a top-level table of quota rule sets and opens its create and update forms through a
 * private factory that applies the quota rule set layout. Neither command overrides anything
 * besides the view factory, so apart from the layout both keep the default form behaviour.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.road.ulc.server.application.appointment.view.form.AppointmentQuotaRuleSetLayoutStrategy;

public class AppointmentQuotaRuleSetTableViewController extends ArgoDefaultVariformTableViewController {
    
    public AppointmentQuotaRuleSetTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId,inFormVariformId);
    }

    @Override
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new AppointmentQuotaRuleSetFormViewFactory(inForm, inFormAction);
            }
        };
    }

    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowUpdateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new AppointmentQuotaRuleSetFormViewFactory(inForm, inFormAction);
            }
        };
    }

    /**
     * A minimal factory: it overrides only createLayout and leaves all other view configuration to
     * DefaultMetafieldFormViewFactory.
     */
    private class AppointmentQuotaRuleSetFormViewFactory extends DefaultMetafieldFormViewFactory {

        AppointmentQuotaRuleSetFormViewFactory(Form inForm,FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        @Override
        protected ILayoutStrategy createLayout() {
            return new AppointmentQuotaRuleSetLayoutStrategy();
        }
    }
}
