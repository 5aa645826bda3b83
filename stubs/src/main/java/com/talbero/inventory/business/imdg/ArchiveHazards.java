// Stand-in for the host platform's com.talbero.inventory.business.imdg.ArchiveHazards: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class ArchiveHazards {
}
