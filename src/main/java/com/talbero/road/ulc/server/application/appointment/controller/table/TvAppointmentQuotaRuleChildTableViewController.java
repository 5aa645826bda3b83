/*
 * Runs a child table of quota rules tied to a master record through a reference field, and
 * supplies the commands that open its create and update forms. Both commands take their form view
 * from the private factory, which applies the quota rule layout of this table and adds a listener
 * to the rule type widget. The listener enables the weekday checkboxes and the effect end date
 * only for the WEEKDAY type and clears them for any other type. A successful create hides the form
 * window, and a successful update first shows any warning-level messages from the response.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.DefaultFormExecutionListener;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;
import com.talbero.road.ulc.server.application.appointment.view.form.TvAppointmentQuotaRuleLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;

public class TvAppointmentQuotaRuleChildTableViewController extends ArgoDefaultVariformChildTableViewController {
    /**
     * The master reference field id is given as a string and converted with
     * MetafieldIdFactory.valueOf before the parent constructor receives it.
     */
    public TvAppointmentQuotaRuleChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        super(inTableVariformId,inFormVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId));
    }

    @Override
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {

        return new ShowCreateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new AppointmentQuotaRuleFormViewFactory(inForm, inFormAction);
            }

            @Override
            protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(TvAppointmentQuotaRuleChildTableViewController.this, inMetafieldFormView, inFormWindow);
            }

            // Extends the default create listener so that a successful create also closes the
            // form.
            protected CreateFormDataCommand.ICreateListener createListener(IMetafieldFormView inMetafieldFormView) {
                return new CreateFormExecutionListener(inMetafieldFormView) {
                    @Override
                    public void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse) {
                        // The inherited success handling runs before the window is hidden.
                        super.createSuccessful(inSource, inResponse);
                        ULCWindow window=inSource.getFormWindow();
                        window.setVisible(false);
                    }
                };
            }
        };
    }

    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {

        return new ShowUpdateFormCommand(inFormId) {
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new AppointmentQuotaRuleFormViewFactory(inForm, inFormAction);
            }

            @Override
            protected UpdateFormDataCommand.IUpdateListener createListener() {
                return new DefaultFormExecutionListener() {
                    @Override
                    public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
                        // Warning-level messages from the response are shown under the framework
                        // warning frame label; then the inherited update success handling runs.
                        ViewHelper.displayMessagesIfNeeded(inResponse, MessageLevel.WARNING, null,FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
                        super.updateSuccessful(inSource, inResponse);
                    }
                };
            }
        };

    }

    /**
     * Private form view factory shared by create and update. It supplies the layout for this table
     * and, after the standard configuration, ties the weekday widgets to the rule type.
     */
    private class AppointmentQuotaRuleFormViewFactory extends DefaultMetafieldFormViewFactory {

        AppointmentQuotaRuleFormViewFactory(Form inForm,FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        @Override
        protected ILayoutStrategy createLayout() {
            return new TvAppointmentQuotaRuleLayoutStrategy();
        }

        @Override
        protected void configureView(IMetafieldFormView inView) {
            // The standard configuration is kept, and the listener is added only after it.
            super.configureView(inView);
            final IMetafieldForm form = inView.getForm();
            // The form and type widget are captured as finals for the listener, while the other
            // widgets are fetched again on each value change.
            final IFormWidget typeWidget = form.getFormWidget(RoadApptsField.ARULE_RULE_TYPE);

            typeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                    // The value must be a QuotaRuleTypeEnum or null for the cast; null does not
                    // equal WEEKDAY, so it is handled like any non-weekday type.
                    QuotaRuleTypeEnum typeValue = (QuotaRuleTypeEnum) typeWidget.getValue();
                    boolean isByDayOfWeek = QuotaRuleTypeEnum.WEEKDAY.equals(typeValue);
                    IFormWidget monWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_MONDAY);
                    IFormWidget tueWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_TUESDAY);
                    IFormWidget wedWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_WEDNESDAY);
                    IFormWidget thuWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_THURSDAY);
                    IFormWidget friWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_FRIDAY);
                    IFormWidget satWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_SATURDAY);
                    IFormWidget sunWidget =form.getFormWidget(RoadApptsField.ARULE_INCLUDES_SUNDAY);
                    IFormWidget effectEndDateWidget =form.getFormWidget(RoadApptsField.ARULE_EFFECT_END_DATE);

                    // All eight widgets share the same flag: they are enabled when the type is
                    // WEEKDAY and disabled otherwise.
                    monWidget.setEnabled(isByDayOfWeek);
                    tueWidget.setEnabled(isByDayOfWeek);
                    wedWidget.setEnabled(isByDayOfWeek);
                    thuWidget.setEnabled(isByDayOfWeek);
                    friWidget.setEnabled(isByDayOfWeek);
                    satWidget.setEnabled(isByDayOfWeek);
                    sunWidget.setEnabled(isByDayOfWeek);
                    effectEndDateWidget.setEnabled(isByDayOfWeek);
                    // For a non-weekday type, all seven days are set to false and the end date to
                    // null, so none of them keeps a value while disabled. For example, changing a
                    // WEEKDAY rule to another type drops its chosen days and end date, and
                    // changing it back does not restore them.
                    if(!isByDayOfWeek){
                        monWidget.setValue(false);
                        tueWidget.setValue(false);
                        wedWidget.setValue(false);
                        thuWidget.setValue(false);
                        friWidget.setValue(false);
                        satWidget.setValue(false);
                        sunWidget.setValue(false);
                        effectEndDateWidget.setValue(null);
                    }
                }
            });

        }
    }
}
