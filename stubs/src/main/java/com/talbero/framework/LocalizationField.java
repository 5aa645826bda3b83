// Stand-in for the host platform's LocalizationField constants: the field ids (metafield ids) that the road module names.
package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface LocalizationField {

    MetafieldId CFGBUND_LOCALE_LANGUAGE = MetafieldIdFactory.valueOf("cfgbundLocaleLanguage");
    MetafieldId CFGBUND_NAME = MetafieldIdFactory.valueOf("cfgbundName");
    MetafieldId CFGRSRC_VALUE = MetafieldIdFactory.valueOf("cfgrsrcValue");
}
