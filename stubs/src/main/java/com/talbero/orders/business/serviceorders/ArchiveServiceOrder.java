// Stand-in for the host platform's com.talbero.orders.business.serviceorders.ArchiveServiceOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

/**
 * Declares no members.
 */
public class ArchiveServiceOrder {
}
