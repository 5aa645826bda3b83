package com.talbero.road.business.api;

/**
 * Constants shared with the road custom (Groovy) code. Its implementors spell their names out where they use them, so it declares none.
 */
public interface IRoadGroovyConsts {
}
