/*
 * Chooses the widget for a variform-backed button field by metafield. The gate business tasks
 * field gets a GateBizTaskVariformWidget, and every other field gets a plain
 * VariformBackedButtonFormWidget.
 */
package com.talbero.road.ulc.server.application.view.form.widget.factory;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.VariformBackedButtonFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.VariformBackedButtonFormWidgetFactory;
import com.talbero.road.ulc.server.application.view.form.widget.GateBizTaskVariformWidget;
import com.talbero.road.web.RoadGuiMetafield;

public class RoadGateConfigurationBizTaskFactory extends VariformBackedButtonFormWidgetFactory {

  public static final String BEAN_ID = "roadGateConfigurationBizTaskFactory";

  public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
    if (RoadGuiMetafield.GATE_BIZ_TASKS.equals(inFieldUsage.getMetafieldId())) {
      return new GateBizTaskVariformWidget(inFieldUsage);
    }
    // Fallback for every metafield other than GATE_BIZ_TASKS, so those fields get the base button
    // widget.
    return new VariformBackedButtonFormWidget(inFieldUsage);
  }
}
