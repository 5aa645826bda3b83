// Stand-in for the host platform's com.talbero.framework.metafields.Metafield: a field's dictionary entry (its id, whether it is synthetic) holding only the members the module calls.
package com.talbero.framework.metafields;

public class Metafield {

    private com.talbero.framework.metafields.MetafieldId _metafieldId;
    private boolean _synthetic;

    public Metafield() {
    }

    /**
     * @param inSynthetic whether the field is computed by the business layer rather than stored with an entity
     */
    public Metafield(com.talbero.framework.metafields.MetafieldId inMetafieldId, boolean inSynthetic) {
        _metafieldId = inMetafieldId;
        _synthetic = inSynthetic;
    }

    public void findMetafield(com.talbero.framework.metafields.MetafieldId a0) {}

    public int getDbSize() { return 0; }

    public java.lang.Object getImportance() { return null; }

    /** @return the key of the field's label: no labels are loaded, so the key is the field's id */
    public com.talbero.framework.util.internationalization.PropertyKey getLongLabelKey() {
        return _metafieldId == null ? null : com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf(_metafieldId.getFieldId());
    }

    public com.talbero.framework.metafields.Measured getMeasured() { return null; }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return _metafieldId; }

    public java.lang.Object getShortLabelKey() { return null; }

    public boolean isSyntheticField() { return _synthetic; }
}
