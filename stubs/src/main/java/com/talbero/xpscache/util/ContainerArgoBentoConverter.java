// Stand-in for the host platform's com.talbero.xpscache.util.ContainerArgoBentoConverter: a plain shell holding only the members the module calls.
package com.talbero.xpscache.util;

public class ContainerArgoBentoConverter {

    public static com.talbero.xpscache.util.ContainerArgoBentoConverter getInstance() { return null; }

    public java.lang.Object toBento(com.talbero.xpscache.XpsObject a0) { return null; }
}
