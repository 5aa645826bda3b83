// Stand-in for the host platform's com.talbero.argo.business.snx.ISnxTruckingCompanyLineParser: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public interface ISnxTruckingCompanyLineParser {
}
