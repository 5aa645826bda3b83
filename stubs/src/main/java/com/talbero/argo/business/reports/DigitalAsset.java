// Stand-in for the host platform's com.talbero.argo.business.reports.DigitalAsset: a stored digital asset (id, type, content; a GROOVY one holds a terminal's Groovy class), holding only the members the module calls.
package com.talbero.argo.business.reports;

import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.framework.persistence.HibernateApi;

import java.nio.charset.StandardCharsets;

public class DigitalAsset extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long daGkey;
    private java.lang.String daId;
    private java.lang.String daDescription;
    private DigitalAssetTypeEnum daFormat;
    private java.lang.String daGroovyCode;

    /**
     * @return a new asset of that type, id, description and content (the caller saves it)
     */
    public static com.talbero.argo.business.reports.DigitalAsset createDigitalAsset(com.talbero.argo.business.atoms.DigitalAssetTypeEnum a0, java.lang.String a1, java.lang.String a2, byte[] a3) {
        DigitalAsset asset = new DigitalAsset();
        asset.daFormat = a0;
        asset.daId = a1;
        asset.daDescription = a2;
        asset.daGroovyCode = a3 == null ? null : new String(a3, StandardCharsets.UTF_8);
        return asset;
    }

    /**
     * @return the stored Groovy asset of that id, or null
     */
    public static com.talbero.argo.business.reports.DigitalAsset findGroovyClass(java.lang.String a0) {
        for (Object o : HibernateApi.getInstance().findEntitiesByName("DigitalAsset")) {
            DigitalAsset asset = (DigitalAsset) o;
            if (DigitalAssetTypeEnum.GROOVY.equals(asset.daFormat) && a0 != null && a0.equals(asset.daId)) {
                return asset;
            }
        }
        return null;
    }

    public java.io.Serializable getPrimaryKey() { return daGkey; }

    public java.lang.Long getDaGkey() { return daGkey; }

    public void setDaGkey(java.lang.Long a0) { daGkey = a0; }

    public java.lang.String getDaId() { return daId; }

    public java.lang.String getDaDescription() { return daDescription; }

    public DigitalAssetTypeEnum getDaFormat() { return daFormat; }

    /**
     * @return the content as text: a Groovy asset's code
     */
    public java.lang.String getDaGroovyCode() { return daGroovyCode; }

    public void setDaGroovyCode(java.lang.String a0) { daGroovyCode = a0; }

    /**
     * @return the stored asset of that key, or null
     */
    public static com.talbero.argo.business.reports.DigitalAsset hydrate(java.io.Serializable a0) {
        return a0 == null ? null : (DigitalAsset) HibernateApi.getInstance().get(DigitalAsset.class, a0);
    }
}
