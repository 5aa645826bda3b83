// Stand-in for the host platform's com.talbero.argo.business.api.report.ReportManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api.report;

public class ReportManager {

    public com.talbero.argo.portal.reports.IReportableEntity getReportableEntity(java.lang.String a0) { return null; }
}
