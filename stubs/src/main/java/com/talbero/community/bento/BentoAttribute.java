// Stand-in for the host platform's com.talbero.community.bento.BentoAttribute: a plain shell holding only the members the module calls.
package com.talbero.community.bento;

public class BentoAttribute {

    public java.lang.Long getValueAsObject() { return null; }
}
