/*
 * Ties the quota rule form's day-of-week checkboxes and effect end date to the selected rule type.
 * When the type is WEEKDAY, the listener added in configure enables all seven weekday widgets and
 * ticks them. Any other type, including null, disables and unticks them. The effect end date
 * widget is enabled only for WEEKDAY and is cleared for every other type, but keeps its value when
 * WEEKDAY is chosen. Each change of type therefore resets the day choices to all ticked or all
 * unticked and discards any individual days the user had set.
 */
package com.talbero.road.presentation.controller;

import com.google.common.collect.Lists;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.QuotaRuleTypeEnum;

import java.util.List;

public class TruckVisitAppointmentQuotaRuleFormController extends FormController {

  /* (non-Javadoc)
   * @see com.talbero.framework.presentation.ui.FormController#configure()
   */
  @Override
  protected void configure() {
    super.configure();
    final ICarinaWidget typeWidget = getFormWidget(RoadApptsField.ARULE_RULE_TYPE);
    if (typeWidget != null) {
      typeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          final QuotaRuleTypeEnum typeValue = (QuotaRuleTypeEnum) typeWidget.getValue();
          final boolean isByDayOfWeek = QuotaRuleTypeEnum.WEEKDAY.equals(typeValue);

          for (MetafieldId dayWidgetFieldId : WEEK_DAY_WIDGETS) {

            final ICarinaWidget dayWidget = getFormWidget(dayWidgetFieldId);
            if (dayWidget != null) {
              dayWidget.setEnabled(isByDayOfWeek);
              // The value always follows the enabled state: for example, switching to WEEKDAY
              // ticks Monday through Sunday, even if only some were ticked before.
              dayWidget.setValue(isByDayOfWeek);
            }
          }

          final ICarinaWidget effectEndDateWidget = getFormWidget(RoadApptsField.ARULE_EFFECT_END_DATE);
          if (effectEndDateWidget != null) {
            effectEndDateWidget.setEnabled(isByDayOfWeek);
            if (!isByDayOfWeek) {
              effectEndDateWidget.setValue(null);
            }
          }
        }
      });
    }
  }

  /**
   * The seven day flags, Monday to Sunday; any that the form lacks are skipped by the null check
   * in the listener.
   */
  private static List<MetafieldId> WEEK_DAY_WIDGETS = Lists.newArrayList(RoadApptsField.ARULE_INCLUDES_MONDAY,
                                                                         RoadApptsField.ARULE_INCLUDES_TUESDAY,
                                                                         RoadApptsField.ARULE_INCLUDES_WEDNESDAY,
                                                                         RoadApptsField.ARULE_INCLUDES_THURSDAY,
                                                                         RoadApptsField.ARULE_INCLUDES_FRIDAY,
                                                                         RoadApptsField.ARULE_INCLUDES_SATURDAY,
                                                                         RoadApptsField.ARULE_INCLUDES_SUNDAY);
}
