/*
 * Restricts the origin gate stage choices on a gate exchange area delay form to the stages of one
 * gate. The key of the master exchange area comes from a form attribute. That area's gate field is
 * queried, and the gate key becomes the parent key of the stage list.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

import java.io.Serializable;

public class GateExchangeAreaDelayChildFormController extends FormController {

  @Override
  protected void configure() {
    super.configure();

    // The master record's key, set on this child form under the "masterRefFieldValue" attribute.
    Serializable gatexchareaGkey = (Serializable)getAttribute
      ("masterRefFieldValue");
    RequestContext requestContext = PresentationContextUtils.getRequestContext();

    MetafieldIdList fieldIds = new MetafieldIdList();
    fieldIds.add(RoadField.GATEXCHAREA_GATE);
    // Only the gate field is fetched, which keeps the query to the one value needed here.
    ValueObject valueObject = QueryUtils.retrieveValueObjectForEntity(requestContext, "GateExchangeArea", gatexchareaGkey, fieldIds);

    assert valueObject != null;

    // The gate reference is read as a Long and becomes the parent key of the stage list below.
    Long gateGkey =(Long) valueObject.getFieldValue(RoadField.GATEXCHAREA_GATE);

    ICarinaWidget gateStageWidget = getFormWidget(RoadField.GATEXCHDLY_ORIGIN_GATE_STAGE_ID);
    // The instanceof test also rejects a null widget, so forms without this field are left
    // unchanged.
    if (gateStageWidget instanceof ICarinaLovWidget) {
       ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.gateStages", gateGkey);
       ((ICarinaLovWidget)gateStageWidget).setLovKey(lovKey);
    }
  }

}
