package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoFormsField;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;

/**
 * Sets the value for the Dynamic field description from the help text of the selected field.
 * It will truncate the value if the value is longer than the column length of the description field.
 */
public class GateConfigDynaFieldVHFormController extends BatchValueHolderFormController {


  @Override
  public boolean initForm() {
    return super.initForm();
  }

  /**
   * Adds a change listener to the field id widget that fills the description widget with the help text
   * of the selected field.
   */
  @Override
  protected void configure() {
    super.configure();
    final ICarinaWidget fieldDesc = getFormWidget(ArgoFormsField.DFIELD_DESCRIPTION);
    final ICarinaLovWidget fieldId = (ICarinaLovWidget) getFormWidget(ArgoFormsField.DFIELD_ID);
    // The listener is attached only when both the field id and description widgets are on the
    // form.
    if (fieldId != null && fieldDesc != null) {
      fieldId.addFormValueListener(new AbstractCarinaFormValueListener() {
        protected void safeValueChanged(CarinaFormValueEvent inEvent) {
          String fldValue = (String) fieldId.getValue();
          // Clearing the field id leaves the description as it was.
          if (fldValue != null) {
            MetafieldId id = MetafieldIdFactory.valueOf(fldValue);
            String descValue = MetafieldPresentationUtils.getHelpText(id, PresentationContextUtils.getRequestContext());
            int columnLength = getColumnLength(fieldDesc.getMetafieldId());
            // A column length of 0 means unknown, so the text is not cut; e.g. with a db size of
            // 40, a 55 character help text keeps its first 40 characters.
            if (columnLength != 0 && descValue != null && descValue.length() > columnLength) {
              descValue = descValue.substring(0, columnLength);
            }
            // A missing help text sets the description to null.
            fieldDesc.setValue(descValue);
          }
        }
      });

    }
  }

  /**
   * Method to return the value for the size of the metafield
   *
   * @param inField Metafield
   * @return Value of size of metafield (field length), 0 if unknown
   */
  private int getColumnLength(MetafieldId inField) {
    // Returns 0 without a request context, with a null field, or when the dictionary has no such
    // metafield.
    Metafield metafield = null;
    RequestContext requestContext = PresentationContextUtils.getRequestContext();
    if (requestContext != null && inField != null) {
      IMetafieldDictionary dictionary = requestContext.getIMetafieldDictionary();
      metafield = dictionary.findMetafield(inField);
    }
    return (metafield != null) ? metafield.getDbSize() : 0;
  }


}
