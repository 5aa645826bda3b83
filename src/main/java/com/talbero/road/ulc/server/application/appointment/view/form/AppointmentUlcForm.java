/*
 * Appointment form that hooks itself into an AppointmentFormController and fills a named container
 * with a dynamic set of widgets on request. On first use, the container is found by name among the
 * form's components and cached in _configuredPane. addComponentsToConfiguredPanel places the given
 * widgets alternately in the left and right columns of one two-column panel.
 * clearConfiguredPanelWidgets empties the container again. Adding without clearing appends a
 * second panel after the first.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.ui.UlcForm;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.util.ULCFrameworkUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.presentation.IAppointmentUiProcessor;
import com.talbero.road.presentation.controller.AppointmentFormController;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.util.Dimension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppointmentUlcForm extends UlcForm implements IAppointmentUiProcessor {

  @Override
  public void doPreCompose() {
    super.doPreCompose();
    if (getFormController() instanceof AppointmentFormController) {
      ((AppointmentFormController) getFormController()).setAppointmentUiProcessor(this);

    }
  }

  @Override
  public void addComponentsToConfiguredPanel(List<ICarinaWidget> inCarinaWidgetList) {
    // Resolves and caches the target container. If it is missing or is not a container, a
    // BizFailure is thrown here before any layout work.
    initConfiguredPanelGridIfNeeded();
    // The value 2 serves both as the box pane's column count and as the span of the two cells
    // added below, so each added cell fills a whole row.
    final int rowCount = 2;
    ULCBoxPane mainPane = new ULCBoxPane(rowCount, 0, HSPACE, VSPACE);
    mainPane.setPreferredSize(getPreferredDynamicPanelDimension());
    // The counter starts at 1, so odd positions go left and even ones go right. With five widgets,
    // widgets 1, 3 and 5 land left and widgets 2 and 4 land right.
    int i = 1;
    // Convert to a map of <MetafieldId, ICarinaWidget> for the TwoColumnMultipleFieldLayoutPanel
    Map<MetafieldId, ICarinaWidget> metafieldWidgetMap = getMetafieldWidgetMap(inCarinaWidgetList);
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(metafieldWidgetMap);
    mainPane.setPreferredSize(getPreferredDynamicPanelDimension());
    for (ICarinaWidget widget : inCarinaWidgetList) {
      if (i % 2 == 0) {
        panel.addRightFieldAndLabel(widget.getMetafieldId(), null);
      } else {
        panel.addLeftFieldAndLabel(widget.getMetafieldId(), null);
      }
      i++;
    }
    // The field panel takes the first full row. The expanding filler in the next row absorbs the
    // leftover height so the fields stay at the top.
    mainPane.add(rowCount, ULCBoxPane.BOX_EXPAND_CENTER, panel.getComponent());
    mainPane.add(rowCount, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
    // Existing children of the configured pane are kept, so this call adds to them rather than
    // replacing them.
    _configuredPane.add(mainPane);
  }

  private Map<MetafieldId, ICarinaWidget> getMetafieldWidgetMap(List<ICarinaWidget> inCarinaWidgetList) {
    Map<MetafieldId, ICarinaWidget> metafieldIdICarinaWidgetMap = new LinkedHashMap<MetafieldId, ICarinaWidget>();

    for (ICarinaWidget carinaWidget : inCarinaWidgetList) {
      metafieldIdICarinaWidgetMap.put(carinaWidget.getMetafieldId(), carinaWidget);
    }

    return metafieldIdICarinaWidgetMap;
  }

  @Override
  public void clearConfiguredPanelWidgets() {
    // The grid must be resolved before it can be emptied, so clearing also throws a BizFailure if
    // the grid is absent.
    initConfiguredPanelGridIfNeeded();
    _configuredPane.removeAll();
  }

  private Dimension getPreferredDynamicPanelDimension() {
    // The width is fixed at 800. The height comes from the settable pane height, which defaults to
    // 300.
    return new Dimension(800, getConfigurablePaneHeight());
  }

  private void initConfiguredPanelGridIfNeeded() {
    // The lookup runs only while nothing is cached. After one success, later calls reuse the same
    // container.
    if (_configuredPane == null) {
      try {
        _configuredPane = (ULCContainer) ULCFrameworkUtils.getFirstChildByName(getComponent(), APPTS_CONFIGURED_PANEL_GRID);
      } catch (ClassCastException inClassCastException) {
        throw BizFailure.create("The component with id 'apptsConfiguredPanelGrid' found in the form is not a grid");
      }
      if (_configuredPane == null) {
        throw BizFailure.create("No grid with id 'apptsConfiguredPanelGrid' found in the form");
      }
    }
  }

  /**
   * Read on each call to getPreferredDynamicPanelDimension, so a change here affects only panels
   * built afterwards.
   */
  private int _configurablePaneHeight = 300;

  public int getConfigurablePaneHeight() {
    return _configurablePaneHeight;
  }

  public void setConfigurablePaneHeight(int inConfigurablePaneHeight) {
    _configurablePaneHeight = inConfigurablePaneHeight;
  }

  private static final int HSPACE = 20;
  private static final int VSPACE = 5;

  private static final int DYNAMIC_FIELDS_PER_COLUMN_COUNT = 9;
  private ULCContainer _configuredPane;

  /**
   * The component name searched for by initConfiguredPanelGridIfNeeded; the form definition must
   * contain a component with exactly this name.
   */
  public final static String APPTS_CONFIGURED_PANEL_GRID = "apptsConfiguredPanelGrid";

}
