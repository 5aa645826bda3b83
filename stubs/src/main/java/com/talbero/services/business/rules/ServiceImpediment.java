// Stand-in for the host platform's com.talbero.services.business.rules.ServiceImpediment: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class ServiceImpediment {

    public com.talbero.services.business.rules.FlagType getFlagType() { return null; }

    public java.lang.String getStatus() { return null; }
}
