// Stand-in for the host platform's com.talbero.framework.query.business.SavedPredicate: a plain shell holding only the members the module calls.
package com.talbero.framework.query.business;

public class SavedPredicate {

    public SavedPredicate(com.talbero.framework.util.ValueHolder a0) {
        }

    public SavedPredicate(org.jdom.Element a0) {
    }

    public com.talbero.framework.portal.query.PredicateIntf getExecutablePredicate() { return null; }

    public com.talbero.framework.portal.query.PredicateIntf getExecutablePredicate(com.talbero.framework.portal.UserContext a0, java.util.Map<java.lang.String,java.lang.Object> a1) { return null; }

    public java.lang.String getPrdctMetafield() { return null; }

    public void getPredicateParameterFieldVaos(java.util.List<com.talbero.framework.util.ValueHolder> a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public void toSnxElement(org.jdom.Element a0) {}

    public static com.talbero.framework.util.ValueHolder createPredicateValueHolder(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.business.atoms.PredicateVerbEnum a1, java.lang.Object a2, java.lang.String a3, int a4, boolean a5, com.talbero.framework.business.atoms.PredicateParmEnum a6, java.lang.Object a7, java.lang.Object a8) { return null; }

    public java.lang.Object getPrdctGkey() { return null; }
}
