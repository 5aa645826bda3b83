/*
 * Provides a batching line-item widget for the placards of a transaction, with the single placard
 * field used both in the entry form and in the table. A placard row in the table stores two
 * values: the placard text, looked up by primary key, under the placard field, and the key itself
 * under the placard gkey field. getValueForWidget reads that gkey back, so the form widget always
 * gets the key and not the text. In view-only mode enableWidgets ignores its argument and disables
 * the field and the post and delete row buttons.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;
import java.util.Iterator;

public class TranPlacardFormWidget extends AbstractBatchingLineItemFormWidget
{
  public TranPlacardFormWidget(final FieldUsage inFieldUsage)
  {
      super(inFieldUsage,
              "TransactionPlacard",
              ViewHelper.getTranslation(RoadPropertyKeys.LABEL_TRANSACTION_PLACARD),
              ViewHelper.getTranslation(RoadPropertyKeys.LABEL_ALL_TRANSACTION_PLACARDS),
              true);
  }

  /**
   * A new list is built on each call, so callers may change it freely.
   */
  protected MetafieldIdList getFormFields() {
    MetafieldIdList tranPlacardFields = new MetafieldIdList();
    tranPlacardFields.add(RoadField.TRANPLACARD_PLACARD);
    return tranPlacardFields;
  }

  protected MetafieldIdList getTableFields() {
    MetafieldIdList tranPlacardFields = new MetafieldIdList();
    tranPlacardFields.add(RoadField.TRANPLACARD_PLACARD);
    return tranPlacardFields;
  }

  public void setValueInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues)
  {
    if(RoadField.TRANPLACARD_PLACARD.equals(inMetafieldId))
    {
      // For the placard field the incoming value is the placard's primary key, not its text.
      Serializable primaryKey = (Serializable) inValue;
      // A null key skips the lookup and stores null; otherwise the text of the "Placard" entity
      // with that key is fetched.
      Object id = inValue == null ? null : ViewHelper.getEntityFieldValue("Placard", primaryKey, InventoryField.PLACARD_TEXT);
      inValues.setFieldValue(inMetafieldId, id);
      // Example: key 42 stores the looked-up text under TRANPLACARD_PLACARD and 42 under
      // PLACARD_GKEY, and getValueForWidget later hands 42 back to the widget.
      inValues.setFieldValue(InventoryField.PLACARD_GKEY, primaryKey);
    }
    else
    {
      inValues.setFieldValue(inMetafieldId, inValue);
    }
  }

  protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues)
  {
    if(RoadField.TRANPLACARD_PLACARD.equals(inMetafieldId))
    {
      // The Widget, need to return gkey
      return inValues.getFieldValue(InventoryField.PLACARD_GKEY);
    }
    else
    {
      // Normal return
      return inValues.getFieldValue(inMetafieldId);
    }
  }

  protected void enableWidgets(boolean inEnableWidgets)
  {
    // In view-only mode inEnableWidgets is ignored and everything stays disabled.
    if (getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY)
    {
      disableWidgets();
    }
    else
    {
      super.enableWidgets(inEnableWidgets);
    }
  }

  private void disableWidgets()
  {
    MetafieldIdList list = getFormFields();
    for (Iterator itr = list.iterator(); itr.hasNext();)
    {
      MetafieldId fieldId = (MetafieldId) itr.next();
      IFormWidget widget = getFormWidget(fieldId);
      widget.setEnabled(false);
    }

    // The row buttons are disabled too, so rows can be neither added nor removed in view-only
    // mode.
    disablePostNewRowButton();
    disableDeleteRowButton();
  }

}
