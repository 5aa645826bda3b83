/*
 * Batch value holder form controller in which one configured field shows the placard key instead
 * of its own stored value; other fields read their own values.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;

public class PlacardVHFormController extends BatchValueHolderFormController {
  private MetafieldId _placardField;

  /**
   * The string id is turned into a metafield id and handed to the other constructor.
   */
  public PlacardVHFormController(String inFormFieldId) {
    this(MetafieldIdFactory.valueOf(inFormFieldId));
  }

  public PlacardVHFormController(MetafieldId inFormFieldId) {
    _placardField = inFormFieldId;
  }

  public Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
    // When the requested field is the configured placard field, the placard key value is returned;
    // a null placard field means no field is redirected.
    if ((_placardField != null) && _placardField.equals(inMetafieldId)) {
      return inValues.getFieldValue(InventoryField.PLACARD_GKEY);
    }

    return inValues.getFieldValue(inMetafieldId);
  }
}
