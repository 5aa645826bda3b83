// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxBusinessUnitImporter: an SNX importer of a business unit, which reads the business unit's own fields.
package com.talbero.argo.business.snx;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;

/**
 * parseBusinessUnitFields reads the attributes AbstractSnxBusinessUnitExporter writes: name, scac, bic,
 * notes and life-cycle-state.
 */
public class AbstractSnxBusinessUnitImporter extends AbstractSnxEntityImporter {

    public java.lang.Long getBzuGkey() { return null; }

    public java.lang.Object getBzuGrpSet() { return null; }

    public void parseBusinessUnitFields(org.jdom.Element a0, java.lang.Object a1) {
        setOptionalStringProperty(a0, "name", a1, ArgoRefField.BZU_NAME);
        setOptionalStringProperty(a0, "scac", a1, ArgoRefField.BZU_SCAC);
        setOptionalStringProperty(a0, "bic", a1, ArgoRefField.BZU_BIC);
        setOptionalStringProperty(a0, "notes", a1, ArgoRefField.BZU_NOTES);
        setOptionalProperty(a0, "life-cycle-state", a1, ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
    }

    /**
     * Agent representations are kept by the host's agent entities, which the stand-in does not hold: none
     * are read.
     */
    public void parseRepsElement(java.lang.Object a0, org.jdom.Element a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Set<com.talbero.argo.business.reference.Group> a1) {}
}
