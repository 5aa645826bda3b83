// Stand-in for the host platform's com.talbero.framework.presentation.variforms.api.FormFieldItem: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms.api;

public class FormFieldItem {

    public FormFieldItem(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.metafields.IMetafieldDictionary a1, java.lang.Object a2) {
        }

    public FormFieldItem(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1, java.lang.Object a2) {
        }

    public java.io.Serializable getFieldId() { return null; }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }

    public void setAttribute(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {}
}
