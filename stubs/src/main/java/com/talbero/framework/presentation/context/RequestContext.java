// Stand-in for the host platform's com.talbero.framework.presentation.context.RequestContext: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

public class RequestContext {

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public com.talbero.framework.portal.CrudBizDelegate getBean(java.lang.String a0) { return null; }

    public com.talbero.framework.metafields.IMetafieldDictionary getIMetafieldDictionary() { return null; }

    public java.lang.Object getListableBeanFactory() { return null; }

    public com.talbero.framework.presentation.lovs.LovFactory getLovFactory() { return null; }

    public com.talbero.framework.presentation.internationalization.MessageTranslator getMessageTranslator() { return null; }

    public com.talbero.framework.portal.UserContext getUserContext() { return null; }

    public void setAttribute(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) {}

    public void setAttribute(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) {}

    public void setAttribute(java.lang.String a0, java.io.Serializable a1) {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    public void setAttribute(java.lang.String a0, java.util.Map<java.lang.Long,java.util.List<com.talbero.framework.util.ValueObject>> a1) {}
}
