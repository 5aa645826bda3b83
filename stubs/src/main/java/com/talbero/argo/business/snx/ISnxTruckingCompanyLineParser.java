// Stand-in for the host platform's com.talbero.argo.business.snx.ISnxTruckingCompanyLineParser: the module's reader of a line operator's trucking company lines in SNX.
package com.talbero.argo.business.snx;

public interface ISnxTruckingCompanyLineParser {

    /**
     * Imports the trucking company lines (agreements) of the line operator from its {@code <trucking-company-lines>} element.
     */
    void parseTruckingCompanyLineElement(org.jdom.Element inTrkcLinesElement, com.talbero.argo.business.reference.LineOperator inLine)
            throws com.talbero.framework.util.BizViolation;
}
