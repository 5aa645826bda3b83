/*
 * Links the quota rule form's seven day-of-week fields and its effective end date to the rule
 * type. A listener added in configure runs on every rule type change. WEEKDAY enables those
 * fields; any other type, or none, disables them and clears them to false or null. Submits go
 * through AppointmentQuotaRuleFormListener.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;

import org.apache.log4j.Logger;

public class AppointmentQuotaRuleFormController extends FormController {
	
	/**
	 * Configures the form based on rule type
	 */
	@SuppressWarnings("serial")
	@Override
	protected void configure() {
		super.configure();
		
		// allow/disallow editing days of week based on rule type
		final ICarinaWidget typeWidget = getFormWidget(RoadApptsField.ARULE_RULE_TYPE);
		
		// If the form has no rule type widget, no listener is added and the day fields keep their
		// default state.
		if (typeWidget != null) {
			typeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

				// The widgets are looked up again on each change, and any that are missing are
				// skipped one by one.
				public void safeValueChanged(CarinaFormValueEvent inEvent) {
					
					QuotaRuleTypeEnum typeValue = (QuotaRuleTypeEnum) typeWidget.getValue();
					// A null type, meaning nothing is selected, counts as not WEEKDAY, so the day
					// fields are disabled.
					boolean isByDayOfWeek = QuotaRuleTypeEnum.WEEKDAY.equals(typeValue);

					ICarinaWidget monWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_MONDAY);
					ICarinaWidget tueWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_TUESDAY);
					ICarinaWidget wedWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_WEDNESDAY);
					ICarinaWidget thuWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_THURSDAY);
					ICarinaWidget friWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_FRIDAY);
					ICarinaWidget satWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_SATURDAY);
					ICarinaWidget sunWidget = getFormWidget(RoadApptsField.ARULE_INCLUDES_SUNDAY);
					ICarinaWidget effectEndDateWidget = getFormWidget(RoadApptsField.ARULE_EFFECT_END_DATE);

					if (monWidget != null) {
						monWidget.setEnabled(isByDayOfWeek);
						// Clearing on disable means a rule moved off WEEKDAY keeps no ticked days;
						// for example, switching away from WEEKDAY with Monday ticked sets Monday
						// to false.
						if (!isByDayOfWeek) {
							monWidget.setValue(Boolean.FALSE);
						}
					}
					if (tueWidget != null) {
						tueWidget.setEnabled(isByDayOfWeek);
						if (!isByDayOfWeek) {
							tueWidget.setValue(Boolean.FALSE);
						}
					}
					if (wedWidget != null) {
						wedWidget.setEnabled(isByDayOfWeek);
						if (!isByDayOfWeek) {
							wedWidget.setValue(Boolean.FALSE);
						}
					}
					if (thuWidget != null) {
						thuWidget.setEnabled(isByDayOfWeek);
						if (!isByDayOfWeek) {
							thuWidget.setValue(Boolean.FALSE);
						}
					}
					if (friWidget != null) {
						friWidget.setEnabled(isByDayOfWeek);
						if (!isByDayOfWeek) {
							friWidget.setValue(Boolean.FALSE);
						}
					}
					if (satWidget != null) {
						satWidget.setEnabled(isByDayOfWeek);
						if (!isByDayOfWeek) {
							satWidget.setValue(Boolean.FALSE);
						}
					}
					if (sunWidget != null) {
						sunWidget.setEnabled(isByDayOfWeek);
						if (!isByDayOfWeek) {
							sunWidget.setValue(Boolean.FALSE);
						}
					}
					if (effectEndDateWidget != null) {
						effectEndDateWidget.setEnabled(isByDayOfWeek);
						if (! isByDayOfWeek) {
							// The end date is cleared to null rather than false because it holds a
							// date, not a flag.
							effectEndDateWidget.setValue(null);
						}
						
					}
				}
				
			});
		}
	}
	
    /**
     * Allows for a custom submit listener.
     *
     * @return AppointmentQuotaRuleFormListener
     */
    @Override
    public ISubmitFormListener createSubmitFormListener() {
        // Each call returns a new listener instance.
        return new AppointmentQuotaRuleFormListener();
    }
	
	// --------------------------------------------------------------------------
	// -- Class Log
	// --------------------------------------------------------------------------

	private static final Logger LOGGER = Logger.getLogger(AppointmentQuotaRuleFormController.class);
}
