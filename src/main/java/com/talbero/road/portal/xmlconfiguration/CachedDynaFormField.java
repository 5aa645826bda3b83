/*
 * Holds one form field's settings read from an XML element: its id, its display mode string and
 * its required flag. The constructor copies the attributes once. getValueHolder repackages them as
 * a ValueObject keyed by form field metafields and turns the mode string into its enum. The two
 * predicates compare against the cached id and mode.
 */
package com.talbero.road.portal.xmlconfiguration;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.portal.GateConfigurationUIConstants;

import org.jdom.Element;

public class CachedDynaFormField implements GateConfigurationUIConstants {
    private String _fieldId;
    private String _fieldDisplayMode;
    private boolean _isFieldRequired;

    public CachedDynaFormField(Element inEField) {
        _fieldId = inEField.getAttributeValue("fieldId");
        _fieldDisplayMode = inEField.getAttributeValue("fieldDisplayMode");
        // A missing fieldRequired attribute defaults to false, while a missing fieldId or
        // fieldDisplayMode is left null.
        _isFieldRequired = XmlUtil.getAttributeBooleanValue(inEField, "fieldRequired", false, inEField.getNamespace());
    }

    public String getFieldId() {
        return _fieldId;
    }

    public void setFieldId(String inFieldId) {
        this._fieldId = inFieldId;
    }

    public String getFieldDisplayMode() {
        return _fieldDisplayMode;
    }

    public void setFieldDisplayMode(String inFieldDisplayMode) {
        _fieldDisplayMode = inFieldDisplayMode;
    }

    public boolean isFieldRequired() {
        return _isFieldRequired;
    }

    public ValueHolder getValueHolder() {
        final ValueObject vao = new ValueObject("CachedDynaFormField");
        vao.setFieldValue(ArgoFormsField.DFIELD_ID, _fieldId);
        vao.setFieldValue(ArgoFormsField.DFIELD_MODE, DisplayModeEnum.getEnum(_fieldDisplayMode));
        vao.setFieldValue(ArgoFormsField.DFIELD_REQUIRED, _isFieldRequired);
        return vao;
    }

    public boolean hasFieldId(MetafieldId inMetafieldId) {
        // equals is called on the metafield's id, so a null cached id simply gives false.
        return inMetafieldId.getFieldId().equals(_fieldId);
    }

    public boolean isEditable() {
        // Only an exact match with the EDITABLE key counts, so a null or any other mode string
        // gives false.
        return DisplayModeEnum.EDITABLE.getKey().equals(_fieldDisplayMode);
    }
}
