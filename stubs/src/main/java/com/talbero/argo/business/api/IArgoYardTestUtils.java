// Stand-in for the host platform's com.talbero.argo.business.api.IArgoYardTestUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IArgoYardTestUtils {

    default java.lang.Object createTestTranstainerTransferZoneBlock(java.lang.String a0, java.lang.String a1, java.lang.String a2, com.talbero.argo.business.atoms.CheKindEnum a3) { return null; }
}
