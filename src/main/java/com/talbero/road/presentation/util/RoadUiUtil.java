/*
 * Gate UI helpers: one opens the print form for a document held in a value object, and the other
 * builds the bill-of-lading LOV query for a complex, narrowed by transaction subtype.
 */
package com.talbero.road.presentation.util;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.PrintRequestEntry;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Implementing the gate constant interfaces makes their constants usable unqualified; all members
 * are static.
 */
public final class RoadUiUtil implements GateConfigurationParameterConstants, GateApiConstants {

    private RoadUiUtil() {
    }

    /**
     * Copies the document key, type id and description, formatted bytes and printer key into a
     * print request and opens form ROD032 with it. A null value object does nothing.
     */
    public static void showPrintDialog(ValueObject inVao) {
        if (inVao != null) {
            PrintRequestEntry bean = new PrintRequestEntry();
            bean.setDocGkey((Long) inVao.getFieldValue(RoadField.DOC_PK));
            bean.setDocTypeId((String) inVao.getFieldValue(ArgoField.DOCTYPE_ID));
            bean.setDocTypeDescription((String) inVao.getFieldValue(ArgoField.DOCTYPE_DESCRIPTION));
            bean.setTransformedData((byte[]) inVao.getFieldValue(RoadBizMetafield.DOC_FORMATTED_DATA));
            bean.setPrinterGkey((Long) inVao.getFieldValue(ArgoField.HW_GKEY));
            VariformUiCommand printFormCommand = new VariformUiCommand("ROD032");
            printFormCommand.setAttribute("printRequestEntry", bean);
            printFormCommand.execute();
        }
    }

    /**
     * Returns the DomainQuery of the Bill of Lading LOV
     *
     * @return the DomainQuery of the Bill of Lading LOV
     */
    public static DomainQuery getDqForBlLov(@NotNull TranSubTypeEnum inTranSubTypeEnum, Serializable inComplexGkey){
        // Only RB and DB map to a category. Because the predicate is not-equal, RB hides IMPORT
        // bills and DB hides EXPORT bills. Any other subtype lists every bill of the complex.
        UnitCategoryEnum blCategory = null;
        if(inTranSubTypeEnum.equals(TranSubTypeEnum.RB)) {
            blCategory = UnitCategoryEnum.IMPORT;
        } else if (inTranSubTypeEnum.equals(TranSubTypeEnum.DB)) {
            blCategory = UnitCategoryEnum.EXPORT;
        }

        // These compound ids reach through the bill to the line operator's id and the carrier
        // visit's id, so both appear as LOV columns next to the bill number.
        MetafieldId lineId = MetafieldIdFactory.
                getCompoundMetafieldId(InventoryCargoField.BL_LINE_OPERATOR, ArgoRefField.BZU_ID);
        MetafieldId carrierVisitId = MetafieldIdFactory.
                getCompoundMetafieldId(InventoryCargoField.BL_CARRIER_VISIT, ArgoField.CV_ID);

        DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading").
                addDqField(InventoryCargoField.BL_NBR).
                addDqField(lineId).
                addDqField(carrierVisitId).
                addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_COMPLEX, inComplexGkey));

        if (blCategory != null) {
            dq.addDqPredicate(PredicateFactory.ne(InventoryCargoField.BL_CATEGORY, blCategory));
        }
        return dq;
    }
}
