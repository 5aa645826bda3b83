// Stand-in for the host platform's UN/LOCODE place of a routing point: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class UnLocCode {

    public java.lang.String getUnlocPlaceName() { return null; }
}
