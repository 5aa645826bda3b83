// Stand-in for the host platform's com.talbero.inventory.web.InventoryMobileUtil: a plain shell holding only the members the module calls.
package com.talbero.inventory.web;

public class InventoryMobileUtil {
}
