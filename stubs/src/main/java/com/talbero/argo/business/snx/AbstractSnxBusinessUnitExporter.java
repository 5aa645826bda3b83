// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxBusinessUnitExporter: the SNX exporter of a business unit's own fields, under an element named after the entity.
package com.talbero.argo.business.snx;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.portal.QueryUtils;

/**
 * The element of entity name "TruckingCompany" is {@code <trucking-company>}, with the attributes id, name,
 * scac, bic, notes and life-cycle-state that AbstractSnxBusinessUnitImporter.parseBusinessUnitFields reads.
 */
public class AbstractSnxBusinessUnitExporter extends com.talbero.argo.business.snx.AbstractSnxXmlExporter {

    private final java.lang.String _entityName;

    public AbstractSnxBusinessUnitExporter(java.util.Map a0, org.jdom.Namespace a1, java.lang.String a2) {
        super(a0, a1);
        _entityName = a2;
    }

    /**
     * Agent representations are kept by the host's agent entities, which the stand-in does not hold: none
     * are written.
     */
    public void appendAgentRepElements(org.jdom.Element a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.BizRoleEnum a2) {}

    @Override
    protected com.talbero.framework.portal.query.DomainQuery createScalarQuery() {
        return QueryUtils.createDomainQuery(_entityName)
                .addDqField(ArgoRefField.BZU_GKEY)
                .addDqField(ArgoRefField.BZU_ID)
                .addDqField(ArgoRefField.BZU_NAME)
                .addDqField(ArgoRefField.BZU_SCAC)
                .addDqField(ArgoRefField.BZU_BIC)
                .addDqField(ArgoRefField.BZU_NOTES)
                .addDqField(ArgoRefField.BZU_LIFE_CYCLE_STATE)
                .setFullLeftOuterJoin(true);
    }

    @Override
    protected org.jdom.Element createOneEntityElement() {
        org.jdom.Element element = createElement(_entityName.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase());
        setAttributeFromField(element, "id", ArgoRefField.BZU_ID);
        setOptionalAttributeFromField(element, "name", ArgoRefField.BZU_NAME);
        setOptionalAttributeFromField(element, "scac", ArgoRefField.BZU_SCAC);
        setOptionalAttributeFromField(element, "bic", ArgoRefField.BZU_BIC);
        setOptionalAttributeFromField(element, "notes", ArgoRefField.BZU_NOTES);
        setOptionalAttributeFromField(element, "life-cycle-state", ArgoRefField.BZU_LIFE_CYCLE_STATE);
        return element;
    }
}
