// Stand-in for the host platform's com.talbero.argo.portal.reports.IReportableField: a plain shell holding only the members the module calls.
package com.talbero.argo.portal.reports;

public interface IReportableField {

    default com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }
}
