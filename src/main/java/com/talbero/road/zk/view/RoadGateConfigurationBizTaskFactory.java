/*
 * Each call hands the field usage to ZkGateBizTaskVariformWidget.newInstance and returns that
 * widget. The factory holds no state.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.IAdapterWidget;
import com.talbero.framework.presentation.ui.ICustomAdapterWidgetFactory;

import org.jetbrains.annotations.NotNull;

// Supplies the gate business task widget for gate configuration fields.
public class RoadGateConfigurationBizTaskFactory implements ICustomAdapterWidgetFactory {
  @Override
  public IAdapterWidget createCustomAdapterWidget(@NotNull FieldUsage inFieldUsage) {
    return ZkGateBizTaskVariformWidget.newInstance(inFieldUsage);
  }
}
