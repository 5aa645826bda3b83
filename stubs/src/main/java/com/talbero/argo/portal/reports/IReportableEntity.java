// Stand-in for the host platform's com.talbero.argo.portal.reports.IReportableEntity: a plain shell holding only the members the module calls.
package com.talbero.argo.portal.reports;

public interface IReportableEntity {

    default java.util.Map getAllReportableFields() { return null; }

    default java.lang.Object getDisplayName() { return null; }
}
