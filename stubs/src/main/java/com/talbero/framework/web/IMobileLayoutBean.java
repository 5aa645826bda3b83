// Stand-in for the host platform's com.talbero.framework.web.IMobileLayoutBean: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

public interface IMobileLayoutBean {

    com.talbero.framework.mobile.configuration.N4Mobile N4Mobile = null;
}
