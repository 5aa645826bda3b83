package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Form widget for entering the moved quantity and position of cargo lots being unloaded.
 */
public final class TranCargoLotsMoveFormWidget extends AbstractBatchingLineItemFormWidget {

  /**
   * This constructor creates a new instance of TranCargoLotsMoveFormWidget
   *
   * @param inFieldUsage       {@link FieldUsage} instance
   * @param inOpenInNewRowMode not used
   * @param inCallerWdg        the cargo lots widget that is notified when the moved quantity changes
   */
  public TranCargoLotsMoveFormWidget(final FieldUsage inFieldUsage, boolean inOpenInNewRowMode, TranCargoLotsFormWidget inCallerWdg) {
    // The second argument is not read. The caller may be null, and then edits to the moved
    // quantity notify no one.
    super(inFieldUsage, "CargoLot", ViewHelper.getTranslation(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS),
            ViewHelper.getTranslation(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS), false); //$NON-NLS-1$
    _tranCargoLotsFormWidget = inCallerWdg;

  }

  /**
   * Returns the form fields displayed in the dynamic part of the panel.
   *
   * @return list of metafield ids
   */
  protected MetafieldIdList getFormFields() {

    return getConfiguredViewableFields();
  }

  /**
   * Returns the table fields to display
   *
   * @return MetafieldIdList
   */
  @Override
  protected MetafieldIdList getTableFields() {
    // The table and the form show the same two fields: moved quantity and move position.
    MetafieldIdList tbledsplyflds = getConfiguredViewableFields();

    return tbledsplyflds;
  }


  protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
    return inValues.getFieldValue(inMetafieldId);
  }


  @Override
  public void dispose() {
    super.dispose();
  }


  @Nullable
  /**
   *   Retrieves the list of metafields that are to be displayed on the screen: the moved quantity
   *   and the move position.
   * @return MetafieldIdList
   */
  public MetafieldIdList getConfiguredViewableFields() {

    MetafieldIdList metaFieldList = new MetafieldIdList();
    // Order matters to the layout: the moved quantity goes in the left column and the position in
    // the right.
    metaFieldList.add(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
    metaFieldList.add(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION);

    return metaFieldList;
  }

  @Override
  protected void configureComponent() {
    super.configureComponent();
    IFormWidget cargoLotsMoveWidget = getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
    cargoLotsMoveWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {

        // Only non-null values flag the calling widget as changed. Clearing the quantity does not,
        // and the flag is never reset to false from here.
        if (inEvent.getFormWidgetSource() != null && inEvent.getFormWidgetSource().getValue() != null && _tranCargoLotsFormWidget != null) {
            _tranCargoLotsFormWidget.setValueChanged(true);
        }
      }
    });
  }

  protected ILayoutStrategy createLayout() {
    return new TranCargoLotsPosLayoutStrategy(getConfiguredViewableFields());
  }


  /**
   * This class is static and takes its field list from the constructor, so it keeps no reference
   * to the widget that created it.
   */
  private static class TranCargoLotsPosLayoutStrategy extends NullSafeLayoutStrategy {

    private MetafieldIdList _metafieldList;

    TranCargoLotsPosLayoutStrategy(MetafieldIdList inFieldList) {
      _metafieldList = inFieldList;

    }

    @Override
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {

      final TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);

      if (_metafieldList != null && _metafieldList.getSize() > 0) {
        int loopCount = 0;
        for (Object aMetafieldList : _metafieldList) {
          MetafieldId metaField = (MetafieldId) aMetafieldList;

          // Fields alternate left and right in list order, so an odd count leaves the last row's
          // right column empty.
          if (loopCount % 2 == 0) {
            panel.addLeftFieldAndLabel(metaField);
          } else {
            panel.addRightFieldAndLabel(metaField);
          }

          loopCount++;
        }
      }

      return panel.getComponent();
    }


  }
  private TranCargoLotsFormWidget _tranCargoLotsFormWidget = null;





}
