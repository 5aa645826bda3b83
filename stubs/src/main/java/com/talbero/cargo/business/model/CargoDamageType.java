// Stand-in for the host platform's com.talbero.cargo.business.model.CargoDamageType: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoDamageType {

    public java.lang.Long getCrgdmgtypGkey() { return null; }

    public java.lang.String getCrgdmgtypId() { return null; }
}
