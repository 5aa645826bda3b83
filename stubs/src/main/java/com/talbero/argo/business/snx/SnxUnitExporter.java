// Stand-in for the host platform's unit SNX exporter: a <unit> element per unit (or per unit facility visit, then with its facility and transit state).
package com.talbero.argo.business.snx;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;

import org.jdom.Element;

/**
 * The element is {@code <unit id category freight-kind line visit-state><equipment eqid type role/></unit>} (the
 * unit's primary equipment), the id being what SnxUnitImporter reads; an export of "UnitFacilityVisit" entities
 * adds the visit's facility and transit-state.
 */
public class SnxUnitExporter extends AbstractSnxXmlExporter {

    private static final String UFV = "UnitFacilityVisit";

    private final String _entityName;
    /** The path from the exported entity to its unit ("" for a unit). */
    private final String _unitPath;

    public SnxUnitExporter(String inEntityName) {
        super(null, null);
        _entityName = inEntityName;
        _unitPath = UFV.equals(inEntityName) ? "ufvUnit." : "";
    }

    @Override
    protected DomainQuery createScalarQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery(_entityName).setFullLeftOuterJoin(true);
        for (String field : new String[]{"unitId", "unitCategory", "unitFreightKind", "unitLineOperator.bzuId", "unitVisitState",
                "unitPrimaryUe.ueEquipment.eqIdFull", "unitPrimaryUe.ueEquipment.eqEquipType.eqtypId", "unitPrimaryUe.ueEqRole"}) {
            dq.addDqField(unitField(field));
        }
        if (UFV.equals(_entityName)) {
            dq.addDqField(MetafieldIdFactory.valueOf("ufvFacility.fcyId")).addDqField(MetafieldIdFactory.valueOf("ufvTransitState"));
        }
        return dq;
    }

    @Override
    protected Element createOneEntityElement() {
        if (getProperty(unitField("unitId")) == null) {
            // a unit's equipment (UnitEquipment, a Unit in the stand-in) is no unit of its own
            return null;
        }
        Element eUnit = createElement("unit");
        setAttributeFromField(eUnit, "id", unitField("unitId"));
        setOptionalAttributeFromField(eUnit, "category", unitField("unitCategory"));
        setOptionalAttributeFromField(eUnit, "freight-kind", unitField("unitFreightKind"));
        setOptionalAttributeFromField(eUnit, "line", unitField("unitLineOperator.bzuId"));
        setOptionalAttributeFromField(eUnit, "visit-state", unitField("unitVisitState"));
        if (UFV.equals(_entityName)) {
            setOptionalAttributeFromField(eUnit, "facility", MetafieldIdFactory.valueOf("ufvFacility.fcyId"));
            setOptionalAttributeFromField(eUnit, "transit-state", MetafieldIdFactory.valueOf("ufvTransitState"));
        }
        if (getProperty(unitField("unitPrimaryUe.ueEquipment.eqIdFull")) != null) {
            Element eEquipment = createElement("equipment");
            setAttributeFromField(eEquipment, "eqid", unitField("unitPrimaryUe.ueEquipment.eqIdFull"));
            setOptionalAttributeFromField(eEquipment, "type", unitField("unitPrimaryUe.ueEquipment.eqEquipType.eqtypId"));
            setOptionalAttributeFromField(eEquipment, "role", unitField("unitPrimaryUe.ueEqRole"));
            eUnit.addContent(eEquipment);
        }
        return eUnit;
    }

    private MetafieldId unitField(String inField) {
        return MetafieldIdFactory.valueOf(_unitPath + inField);
    }
}
