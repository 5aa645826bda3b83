// Stand-in for the host platform's com.talbero.inventory.business.pools.Pool: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class Pool {
}
