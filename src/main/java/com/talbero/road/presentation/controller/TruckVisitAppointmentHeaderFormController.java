/*
 * After the base form assigns its values, passes the requested date, slot start date and slot end
 * date widgets, in that order, to translateParameter, which this class gets from
 * IAppointmentDateTranslator.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;

public class TruckVisitAppointmentHeaderFormController extends FormController implements IAppointmentDateTranslator {

  @Override
  protected void afterValuesAssigned() {
    super.afterValuesAssigned();
    // Runs after super.afterValuesAssigned, so each widget already holds its loaded value. A field
    // missing from the form passes null.
    for (MetafieldId dateMfid : TVAPPT_DATE_FIELDS) {
       ICarinaWidget dateWidget = getFormWidget(dateMfid);
       translateParameter(dateWidget);
    }
  }

  private static MetafieldId[] TVAPPT_DATE_FIELDS = new MetafieldId[]{
    RoadApptsField.TVAPPT_REQUESTED_DATE,
    RoadCompoundField.TVAPPT_SLOT_START_DATE,
    RoadCompoundField.TVAPPT_SLOT_END_DATE,
  };

}
