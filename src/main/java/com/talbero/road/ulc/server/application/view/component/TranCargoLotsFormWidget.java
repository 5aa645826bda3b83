/*
 * Builds the cargo-lot line-item form of a transaction and lets the user record unload positions
 * for each lot. The field list comes from a cargo-lots filter through the road business facade
 * when a filter id is set, or from a fixed default list otherwise, and the lot key field is always
 * appended. The layout places the fields in two alternating columns above an unload button. That
 * button opens a dialog with a move form whose entries are kept per lot key in a map. Because the
 * button is assigned only when the layout is built, configureComponent and
 * updateLayoutForTranSubtype need that layout to exist first.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.event.ActionEvent;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class TranCargoLotsFormWidget extends AbstractBatchingLineItemFormWidget {

  /**
   * This constructor creates a new instance of TranCargoLotsFormWidget
   *
   * @param inFieldUsage      {@link FieldUsage} instance
   * @param inOpenInNewRowMode not used
   */
  public TranCargoLotsFormWidget(final FieldUsage inFieldUsage, boolean inOpenInNewRowMode) {
    super(inFieldUsage, "CargoLot", ViewHelper.getTranslation(RoadPropertyKeys.LABEL_CARGO_LOTS),
            ViewHelper.getTranslation(RoadPropertyKeys.LABEL_CARGO_LOTS), false); //$NON-NLS-1$
    // Created here so that showCargoLotsQtyDialog, getYardMovePositions and resetUnloadValueHolder
    // start from an empty map keyed by lot gkey rather than null.
    _lotYardPosHolder = new HashMap<Long, ValueHolder[]>();

  }

  /**
   * Returns the form fields displayed in the dynamic part of the panel.
   *
   * @return list of metafield ids
   */
  protected MetafieldIdList getFormFields() {

    // Passing FORM_FIELDS means the form list also gets the move quantity field and the lot key.
    return getConfiguredViewableFields(FORM_FIELDS);
  }

  /**
   * Returns the table fields to display
   *
   * @return MetafieldIdList
   */
  @Override
  protected MetafieldIdList getTableFields() {
    MetafieldIdList tbledsplyflds = getConfiguredViewableFields(TABLE_FIELDS);

    // getConfiguredViewableFields always appends LOT_GKEY, so the key is dropped from the table
    // columns but remains a form widget that enableWidgets and the dialog read; e.g. the 12
    // default fields plus the key give 13, and the table shows 12.
    if (tbledsplyflds.contains(InventoryCargoField.LOT_GKEY)) {
      tbledsplyflds.remove(InventoryCargoField.LOT_GKEY);
    }
    return tbledsplyflds;
  }


  protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
    // Each cell is read straight from the row's holder under its own metafield id.
    return inValues.getFieldValue(inMetafieldId);
  }

  @Override
  protected void enableWidgets(boolean inEnableWidgets) {
    // The argument is not read: form widgets other than move quantity and all three row buttons
    // are disabled on every call.
    disableFormWidgets();
    disablePostNewRowButton();
    disableDeleteRowButton();
    disableAddRowButton();

    // The unload button is enabled only while a lot is selected, meaning the lot key widget holds
    // a value; the null check covers calls made before the layout has created the button.
    if (getFormWidget(InventoryCargoField.LOT_GKEY).getValue() != null) {
      if (getUnloadCargoLotsButton() != null && getUnloadCargoLotsButton().isVisible()) {
        getUnloadCargoLotsButton().setEnabled(true);
      }
    } else {
      if (getUnloadCargoLotsButton() != null && getUnloadCargoLotsButton().isVisible()) {
        getUnloadCargoLotsButton().setEnabled(false);
      }
    }

  }

  private void disableFormWidgets() {

    MetafieldIdList list = getFormFields();
    for (Object aList : list) {
      MetafieldId fieldId = (MetafieldId) aList;
      // Move quantity is skipped so its enabled state stays under the control of
      // updateLayoutForTranSubtype.
      if (fieldId.equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY)) {
        continue;
      }
      IFormWidget widget = getFormWidget(fieldId);
      widget.setEnabled(false);

    }

  }

  public void updateLayoutForTranSubtype(TranSubTypeEnum inTranSubType) {


    // For RB the button is shown only when a lot is selected, and with no lot its visibility is
    // left unchanged; for a null or any other subtype it is hidden.
    if (inTranSubType != null && inTranSubType.equals(TranSubTypeEnum.RB)) {
      if (getFormWidget(InventoryCargoField.LOT_GKEY).getValue() != null) {
        getUnloadCargoLotsButton().setVisible(true);
        getUnloadCargoLotsButton().setEnabled(true);
      }
    } else {
      getUnloadCargoLotsButton().setVisible(false);
    }

    MetafieldIdList list = getFormFields();
    for (Object aList : list) {
      MetafieldId fieldId = (MetafieldId) aList;

      if (fieldId.equals(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY)) {
        IFormWidget widget = getFormWidget(fieldId);
        // Move quantity is editable only for the DB subtype and disabled for every other subtype
        // or null.
        if (inTranSubType != null && inTranSubType.equals(TranSubTypeEnum.DB)) {
          widget.setEnabled(true);
        } else {
          widget.setEnabled(false);
        }
      }

    }

    disableAddRowButton();


  }


  @Override
  protected void configureComponent() {
    super.configureComponent();
    // Only non-null values set the flag, so clearing the field does not reset it; setValueChanged
    // is the only way back to false.
    IFormWidget cargoLotsMovedQtyWidget = getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
    cargoLotsMovedQtyWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {

        if (inEvent.getFormWidgetSource() != null && inEvent.getFormWidgetSource().getValue() != null) {
          _valueChanged = true;
        }
      }
    });

    // This dereferences the button without a null check, so safeLayout must already have run.
    getUnloadCargoLotsButton().addActionListener(new AbstractCarinaActionListener() {
      public void safeActionPerformed(ActionEvent inEvent) {
        showCargoLotsQtyDialog();
      }


    });

    hidePostNewRowButton();
  }


  @Override
  public void dispose() {
    // Releases the button reference before the parent disposes the rest of the widget.
    _unloadCargoLotButton = null;
    super.dispose();
  }

  protected ULCButton getUnloadCargoLotsButton() {
    return _unloadCargoLotButton;
  }


  @Nullable
  /**
   * Retrieves the list of metafields that are to be displayed on the screen. The list of fields varies
   * depending if the table fields of form fields are to be configured.
   *
   * @param inFieldType The type of field.
   * @return MetafieldIdList
   */
  public MetafieldIdList getConfiguredViewableFields(String inFieldType) {

    // Loading default columns which need to be shown if no filter is set.
    MetafieldIdList metaFieldList = new MetafieldIdList();

    if (isFilterSet()) {

      // With a filter, the facade returns the display fields for _defaultFilterId in the current
      // user context; the message collector is passed in but not read afterwards.
      IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      UlcRequestContext context = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
      metaFieldList = roadBizFacade.getDisplayFieldsFromCargoLotsFilter(context.getUserContext(), mc, _defaultFilterId);
    } else {
      metaFieldList = defaultViewableFields();
    }

    // Move quantity is added only for form fields, so TABLE_FIELDS or a null type gets no such
    // column.
    if (inFieldType != null && inFieldType.equals(FORM_FIELDS)) {
      metaFieldList.add(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY);
    }

    // The key is appended at the end only when absent, so duplicates are avoided and every
    // returned list carries it; the default form list therefore ends with 12 fields, move
    // quantity, then LOT_GKEY.
    if (!metaFieldList.contains(InventoryCargoField.LOT_GKEY)) {
      metaFieldList.add(InventoryCargoField.LOT_GKEY);
    }
    return metaFieldList;
  }

  public void setFilterId(String inFilterId) {
    _defaultFilterId = inFilterId;
  }

  public boolean isFilterSet() {
    // An empty id counts as unset, so it falls back to the default field list.
    return _defaultFilterId != null && !_defaultFilterId.isEmpty();
  }

  private MetafieldIdList defaultViewableFields() {
    // Twelve lot fields shown when no filter is set; a new list is built on each call, so callers
    // may add to it.
    MetafieldIdList defaultCargoLotsFieldList = new MetafieldIdList();
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_ID);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_SEQ_NBR);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_BLITEM_OUTBOUND);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_EXPORT_RELEASE_NBR);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_GOODS);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_MNFT_CARGO_SEQ_NO);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_QUANTITY);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_QUANTITY_MANIFIESTED);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_QUANTITY_DISCREPENCY);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_BRAND);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_COLOR);
    defaultCargoLotsFieldList.add(InventoryCargoField.LOT_MODEL);

    return defaultCargoLotsFieldList;
  }

  protected ILayoutStrategy createLayout() {
    // The layout is built from the FORM_FIELDS list, which always includes LOT_GKEY. safeLayout
    // skips that field by its qualified id.
    return new TranCargoLotsLayoutStrategy(getConfiguredViewableFields(FORM_FIELDS));
  }


  private class TranCargoLotsLayoutStrategy extends NullSafeLayoutStrategy {

    private MetafieldIdList _metafieldList;

    TranCargoLotsLayoutStrategy(MetafieldIdList inFieldList) {
      _metafieldList = inFieldList;
    }

    @Override
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {

      final TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);

      if (_metafieldList != null && _metafieldList.getSize() > 0) {
        // loopCount counts only the fields actually placed, so skipping the key keeps the columns
        // alternating; with the default 14 form fields, 13 are placed: indexes 0, 2 … 12 go left
        // (7 fields, move quantity last at 12) and 6 go right.
        int loopCount = 0;
        for (Object aMetafieldList : _metafieldList) {
          MetafieldId metaField = (MetafieldId) aMetafieldList;
          if (metaField.getQualifiedId().equals(LOT_GKEY)) {
            continue;
          }
          if (loopCount % 2 == 0) {
            panel.addLeftFieldAndLabel(metaField);
          } else {
            panel.addRightFieldAndLabel(metaField);
          }

          loopCount++;
        }
      }

      ULCBoxPane pane = new ULCBoxPane();
      // The only place the button field is assigned, and each rebuild of the layout replaces it
      // with a new button.
      _unloadCargoLotButton = ViewHelper.createButton(RoadPropertyKeys.LABEL_UNLOAD_CARGO_LOTS, FrameworkIcons.OK_16x16_NORMAL);
      // The field grid and the unload button below it are stacked in one box pane that becomes the
      // form component.
      pane.add(ULCBoxPane.BOX_RIGHT_CENTER, panel.getComponent());
      pane.add(ULCBoxPane.BOX_EXPAND_BOTTOM, _unloadCargoLotButton);

      return pane;
    }


  }

  private void setCargoLotMoveVao(ValueHolder[] inValues) {
    // The VAO widget is written only when this form has one.
    if (getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO) != null) {
      IFormWidget moveVao = getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO);
      moveVao.setValue(inValues);
    }
  }

  private void showCargoLotsQtyDialog() {
    FieldUsage fieldUsage = new FieldUsageImp(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO, getUlcRequestContext());
    // The move form gets this widget so that its quantity listener can set _valueChanged here.
    final TranCargoLotsMoveFormWidget cargoLotsUnloadPosWidget = new TranCargoLotsMoveFormWidget(fieldUsage, true, TranCargoLotsFormWidget.this);
    final OpenInDialogFormWidget cargoLotsUnloadWidget = new OpenInDialogFormWidget(cargoLotsUnloadPosWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {

      @Override
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton,
                                        OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
        // When the dialog returns a ValueHolder array, it is stored under the current lot key and
        // copied into the VAO widget; with no lot selected nothing is stored, but the copy still
        // happens.
        if (inCurrentWidgetValue != null && (inCurrentWidgetValue instanceof ValueHolder[])) {
          ValueHolder[] cargoLotsValueHolder = (ValueHolder[]) inCurrentWidgetValue;
          Long lotGkey = (Long) getFormWidget(InventoryCargoField.LOT_GKEY).getValue();
          if (lotGkey != null) {
            _lotYardPosHolder.put(lotGkey, cargoLotsValueHolder);

          }
          setCargoLotMoveVao(cargoLotsValueHolder);
        }
      }


    });

    // Earlier entries for the same lot are preloaded, so reopening the dialog shows the positions
    // entered before.
    Long lotGkey = (Long) getFormWidget(InventoryCargoField.LOT_GKEY).getValue();
    if (_lotYardPosHolder != null && _lotYardPosHolder.containsKey(lotGkey)) {
      ValueHolder[] values = _lotYardPosHolder.get(lotGkey);
      if (values != null) {
        cargoLotsUnloadWidget.setValue(values);
      }
    }
    // The event is fired and the launch button is clicked in code, so the dialog opens straight
    // from the unload button.
    cargoLotsUnloadWidget.fireEvent();
    cargoLotsUnloadWidget.getOpenButton().doClick();
  }

  @Nullable
  public Map<Long, ValueHolder[]> getYardMovePositions() {
    // Returns the live map itself, so callers see later additions and the effect of
    // resetUnloadValueHolder.
    return _lotYardPosHolder;
  }

  public Boolean isValueChanged() {
    return _valueChanged;
  }

  public void setValueChanged(Boolean inFlag) {
    _valueChanged = inFlag;
  }

  /**
   * Only stored here; the total is supplied and read by callers.
   */
  public void setTotalMovedQty(Double inQty) {
    _totalMovedQty = inQty;
  }

  @Nullable
  public Double getTotalMovedQty() {
    return _totalMovedQty;
  }

  public void resetUnloadValueHolder() {
    // Drops the saved positions for every lot at once.
    if (_lotYardPosHolder != null) {
      _lotYardPosHolder.clear();
    }
  }

  /**
   * Public mutable keys that getConfiguredViewableFields compares by equals to pick the field set.
   */
  public static String TABLE_FIELDS = "tableFields";
  public static String FORM_FIELDS = "formFields";

  /**
   * Compared with each field's qualified id in safeLayout to keep the key out of the visible form.
   */
  private static String LOT_GKEY = "lotGkey";
  private ULCButton _unloadCargoLotButton;
  private String _defaultFilterId;

  private Map<Long, ValueHolder[]> _lotYardPosHolder;
  /**
   * Starts false; either quantity listener sets it, and only setValueChanged clears it.
   */
  private Boolean _valueChanged = false;
  private Double _totalMovedQty = null;

}
