// Stand-in for the host platform's com.talbero.argo.business.api.IArgoControlTestUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IArgoControlTestUtils {

    default java.lang.Object updateTransferZoneArrivalEnabledForSequencer(boolean a0) { return null; }
}
