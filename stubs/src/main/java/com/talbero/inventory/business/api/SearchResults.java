// Stand-in for the host platform's com.talbero.inventory.business.api.SearchResults: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class SearchResults {

    public int getFoundCount() { return 0; }
}
