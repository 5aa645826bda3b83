// Stand-in for the host platform's line operator SNX importer: finds or creates the line operator of a <line-operator> element and hands its trucking company lines to the module's parser bean.
package com.talbero.argo.business.snx;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

/**
 * The element is {@code <line-operator id="..." name="...">}; its {@code <trucking-company-lines>} child goes
 * to the bean {@link #TRKC_LINE_PARSER}.
 */
public class SnxLineOperatorImporter extends AbstractSnxBusinessUnitImporter {

    public static final String TRKC_LINE_PARSER = "snxTruckingCompanyLineParser";

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "id");
        String id = getRequiredAttributeStringValue(inElement, "id");
        LineOperator line = LineOperator.findLineOperatorById(id);
        if (line == null) {
            line = new LineOperator();
            line.setBzuId(id);
            line.setBzuRole(BizRoleEnum.LINEOP);
            HibernateApi.getInstance().save(line);
        }
        parseBusinessUnitFields(inElement, line);
        Element lines = getOptionalChildElement(inElement, "trucking-company-lines");
        if (lines != null) {
            ((ISnxTruckingCompanyLineParser) Roastery.getBean(TRKC_LINE_PARSER)).parseTruckingCompanyLineElement(lines, line);
        }
    }
}
