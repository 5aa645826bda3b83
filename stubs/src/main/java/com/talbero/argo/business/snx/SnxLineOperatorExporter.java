// Stand-in for the host platform's line operator SNX exporter: a <line-operator> element per line operator, holding the trucking company lines the module's exporter bean writes.
package com.talbero.argo.business.snx;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.snx.query.ISnxTruckingCompanyLineExporter;
import com.talbero.framework.business.Roastery;

import org.jdom.Element;

/**
 * The lines come from the bean {@link #TRKC_LINE_EXPORTER}.
 */
public class SnxLineOperatorExporter extends AbstractSnxBusinessUnitExporter {

    public static final String TRKC_LINE_EXPORTER = "snxTruckingCompanyLineExporter";

    public SnxLineOperatorExporter() {
        super(null, null, "LineOperator");
    }

    @Override
    protected Element createOneEntityElement() {
        Element element = super.createOneEntityElement();
        Element lines = ((ISnxTruckingCompanyLineExporter) Roastery.getBean(TRKC_LINE_EXPORTER)).exportTrkcLines(getProperty(ArgoRefField.BZU_GKEY));
        if (lines != null) {
            element.addContent(lines);
        }
        return element;
    }
}
