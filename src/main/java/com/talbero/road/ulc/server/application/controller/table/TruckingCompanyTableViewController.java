/*
 * Table controller for trucking companies whose create and update forms share a form view factory.
 * That factory applies TruckingCompanyLayoutStrategy and links the state picker to the country
 * field. When the country widget's value changes, a LOV state widget gets a new list key built
 * from a query of that country's states, listing state code and name. The update form also copies
 * the saved state value from the form values into the state widget after configuring its view.
 * Popup menu entries are grouped under the Argo category.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.ValueHolder;
import com.talbero.reference.ReferenceField;
import com.talbero.reference.api.ReferenceQueryUtils;
import com.talbero.road.ulc.server.application.view.form.TruckingCompanyLayoutStrategy;

public class TruckingCompanyTableViewController extends ReferenceVariformTableViewController {

  public TruckingCompanyTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  /**
   * Returns the fixed category under which this table's popup menu entries are grouped.
   */
  protected String getPopupMenuGroupCategory() {
    return "Argo";
  }

  @Override
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new TruckingCompanyMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  @Override
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new TruckingCompanyMetafieldFormViewFactory(inForm, inFormAction);
      }

      @Override
      protected void configureView(IMetafieldFormView inFormView) {
        // The base configuration runs first. The saved state value is then read from the form's
        // values and set on the state widget, and this step is skipped when the form has no state
        // widget.
        super.configureView(inFormView);
        ValueHolder values = inFormView.getForm().getValues();
        Object val = values.getFieldValue(ArgoCompoundField.BZU_CT_STATE);
        IFormWidget stateWidget = inFormView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_STATE);
        if (stateWidget != null) {
          stateWidget.setValue(val);
        }
      }
    };
  }

  private class TruckingCompanyMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

    TruckingCompanyMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    @Override
    protected ILayoutStrategy createLayout() {
      return new TruckingCompanyLayoutStrategy();
    }

    @Override
    protected void configureView(final IMetafieldFormView inView) {
      super.configureView(inView);
      // A form without a country widget gets no listener, so its state list stays as the base
      // configuration left it.
      final IFormWidget countryFormWidget = inView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_COUNTRY);
      if (countryFormWidget != null) {
        countryFormWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          @Override
          protected void safeValueChanged(FormValueEvent inEvent) {
            IFormWidget stateWidget = inView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_STATE);
            // Only the AbstractLovFormWidget case is overridden, so other widget kinds are handled
            // by the base visitor.
            stateWidget.accept(new AbstractFormWidgetVisitor() {
                    @Override
                    public void visit(AbstractLovFormWidget inFormWidget) {
                      // The country is read at change time and cast to String. It selects the
                      // states query, whose rows carry STATE_CODE and STATE_NAME.
                      String country = (String) countryFormWidget.getValue();
                      DomainQuery domainQuery = ReferenceQueryUtils.statesForCountry(country,
                          new MetafieldId[]{ReferenceField.STATE_CODE, ReferenceField.STATE_NAME});
                      IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(domainQuery);
                      // The key's style names two labels, matching the two fields requested,
                      // STATE_CODE then STATE_NAME. The style is set before setLovKey hands the
                      // key to the widget.
                      lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
                      inFormWidget.setLovKey(lovKey);
                    }
                  });
          }
        });
      }
    }
  }

}
