// Stand-in for the host platform's com.talbero.argo.business.snx.IEntityChainXmlExporterAware: an exporter whose entities refer to others, exported with them by its child exporters.
package com.talbero.argo.business.snx;

public interface IEntityChainXmlExporterAware {

    /**
     * @return the exporters naming the entities the exported ones refer to
     */
    IChildEntityXmlExporter[] getChildExporters();
}
