// Stand-in for the host platform's com.talbero.argo.business.snx.query.ISnxTruckingCompanyLineExporter: the module's writer of a line operator's trucking company lines in SNX.
package com.talbero.argo.business.snx.query;

public interface ISnxTruckingCompanyLineExporter {

    /**
     * @return the {@code <trucking-company-lines>} element of the line operator of that key, or null when it has none
     */
    org.jdom.Element exportTrkcLines(java.lang.Object inLineKey);
}
