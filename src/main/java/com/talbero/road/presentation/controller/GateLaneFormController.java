/*
 * Limits the exchange area choices of a gate lane form to those of the master gate, whose key the
 * form gets from its "masterRefFieldValue" attribute.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;

import java.io.Serializable;

public class GateLaneFormController extends FormController {

  @Override
  public void configure() {
    super.configure();

    Serializable gateGkey = (Serializable)getAttribute("masterRefFieldValue");

    ICarinaWidget laneExchangeAreaWidget = getFormWidget(ArgoField.XCHLN_XCHAREA);

    // The instanceof test also skips a null widget, so layouts without this field are left
    // unchanged.
    if (laneExchangeAreaWidget instanceof ICarinaLovWidget) {
      ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.gateExchangeArea", gateGkey);
      ((ICarinaLovWidget)laneExchangeAreaWidget).setLovKey(lovKey);
    }
  }

}
