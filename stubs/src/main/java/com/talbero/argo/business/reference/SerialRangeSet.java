// Stand-in for the host platform's com.talbero.argo.business.reference.SerialRangeSet: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class SerialRangeSet {

    public SerialRangeSet() {
        }

    public SerialRangeSet(java.lang.String a0) {
        }

    public void addRange(java.lang.Object a0, int a1, int a2) {}

    public void removeRangeByPrefix(java.lang.Object a0) {}

    public java.lang.String serialize() { return null; }
}
