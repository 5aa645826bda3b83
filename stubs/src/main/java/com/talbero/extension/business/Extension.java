// Stand-in for the host platform's com.talbero.extension.business.Extension: a stored code extension (name, type, and the name of the class the extensionClassProvider instantiates), holding only the members the module calls.
package com.talbero.extension.business;

public class Extension extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.extension.invocation.dynamiccode.IExtension {

    private java.lang.Long extGkey;
    private java.lang.String extName;
    private java.lang.String extType;
    private java.lang.String extClassName;
    private java.lang.Boolean extEnabled = java.lang.Boolean.TRUE;

    public static com.talbero.extension.business.Extension createOrUpdateAtGivenScope(java.lang.String a0, com.talbero.framework.business.atoms.ExtensionLanguageEnum a1, java.lang.Object a2, byte[] a3, com.talbero.framework.util.scope.ScopeCoordinates a4) { return null; }

    /**
     * Stores the extension of that name (one name, one extension: a stored one is changed).
     *
     * @param inType      the extension type id (e.g. GATE_TASK_INTERCEPTOR)
     * @param inClassName the class the extensionClassProvider instantiates
     */
    public static com.talbero.extension.business.Extension createOrUpdate(java.lang.String inName, java.lang.String inType, java.lang.String inClassName) {
        Extension ext = findExtension(inName, null);
        if (ext == null) {
            ext = new Extension();
            ext.extName = inName;
        }
        ext.extType = inType;
        ext.extClassName = inClassName;
        com.talbero.framework.persistence.HibernateApi.getInstance().saveOrUpdate(ext);
        return ext;
    }

    public java.io.Serializable getPrimaryKey() { return extGkey; }

    /**
     * @return the extension's name: an SNX reference to an extension names it
     */
    @Override
    public com.talbero.framework.metafields.MetafieldId getNaturalKeyField() { return com.talbero.framework.ExtensionField.EXT_NAME; }

    public java.lang.Long getExtGkey() { return extGkey; }

    public void setExtGkey(java.lang.Long a0) { extGkey = a0; }

    public java.lang.String getExtName() { return extName; }

    public java.lang.String getExtType() { return extType; }

    public java.lang.String getExtClassName() { return extClassName; }

    public java.lang.Boolean getExtEnabled() { return extEnabled; }

    public void setExtEnabled(java.lang.Boolean a0) { extEnabled = a0; }

    public java.lang.Boolean getIsExtensionDeprecated() { return java.lang.Boolean.FALSE; }

    @Override
    public java.lang.String getExtensionName() { return extName; }

    @Override
    public java.io.Serializable getUniqueKey() { return extGkey; }

    /**
     * @return the stored extension of that name (the stand-in has one scope), or null
     */
    public static com.talbero.extension.business.Extension findExtension(java.lang.String a0, com.talbero.framework.util.scope.ScopeCoordinates a1) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Extension")) {
            if (a0 != null && a0.equals(((Extension) o).extName)) {
                return (Extension) o;
            }
        }
        return null;
    }
}
