// Stand-in for the host platform's com.talbero.cargo.business.model.CargoDamage: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoDamage extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long crgdmgGkey;
    private java.lang.Long crgdmgTranGkey;
    private com.talbero.cargo.business.model.CargoLot crgdmgCrgLot;
    private com.talbero.cargo.business.model.BlItem crgdmgBlItem;
    private java.lang.String crgdmgDescription;
    private java.lang.Double crgdmgQuantity;

    public java.io.Serializable getPrimaryKey() { return crgdmgGkey; }

    protected void setCrgdmgGkey(java.lang.Long a0) { crgdmgGkey = a0; }

    /**
     * @return a new stored damage holding the values of the value object's fields (those the damage has)
     */
    public static com.talbero.cargo.business.model.CargoDamage createOrUpdateCargoDamage(com.talbero.framework.util.ValueObject a0, java.lang.Object a1) throws com.talbero.framework.util.BizViolation {
        CargoDamage damage = new CargoDamage();
        for (java.util.Iterator it = a0.getFields().iterator(); it.hasNext(); ) {
            com.talbero.framework.metafields.MetafieldId field = (com.talbero.framework.metafields.MetafieldId) it.next();
            if (com.talbero.framework.persistence.EntityProperties.hasProperty(damage, field.getFieldId())) {
                damage.setFieldValue(field, a0.getFieldValue(field));
            }
        }
        com.talbero.framework.persistence.HibernateApi.getInstance().save(damage);
        return damage;
    }

    public java.lang.Long getCrgdmgTranGkey() { return crgdmgTranGkey; }

    public com.talbero.cargo.business.model.BlItem getCrgdmgBlItem() { return crgdmgBlItem; }

    public java.lang.Object getCrgdmgDescription() { return crgdmgDescription; }

    public com.talbero.cargo.business.model.CargoDamageType getCrgdmgDmgs() { return null; }

    public java.lang.Object getCrgdmgQuantity() { return crgdmgQuantity; }

    public java.util.Date getCrgdmgRepaired() { return null; }

    public java.util.Date getCrgdmgReported() { return null; }

    public com.talbero.cargo.business.atoms.CargoDamageSeverityEnum getCrgdmgSeverity() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) { super.setFieldValue(a0, (Object) a1); }

    public java.lang.Object getCrgdmgCrgLot() { return crgdmgCrgLot; }
}
