// Stand-in for the host platform's com.talbero.spatial.business.model.block.AbstractBlock: a plain shell holding only the members the module calls.
package com.talbero.spatial.business.model.block;

public class AbstractBlock extends com.talbero.spatial.business.model.AbstractBin {
}
