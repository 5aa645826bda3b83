// Stand-in for the host platform's com.talbero.argo.business.security.ISecurable: a plain shell holding only the members the module calls.
package com.talbero.argo.business.security;

public interface ISecurable {

    default java.lang.Long getBzuGkey() { return null; }

    default java.lang.String getBzuId() { return null; }

    default com.talbero.argo.business.model.CarrierVisit getCvdCv() { return null; }

    default java.io.Serializable getPrimaryKey() { return null; }
}
