/*
 * Serves three label-only pick lists. Two are field lists for the RE and DI transaction subtypes,
 * each fetched from its own back-end API as a MetafieldIdList. Every id is resolved in the
 * request's metafield dictionary, and addToLOV adds an entry labeled with the translated long
 * label and valued by the qualified id. Entries go into a TreeMap keyed by sort string, so they
 * come out sorted and entries with equal sort strings overwrite each other. The third list is a
 * fixed subset of TranSubTypeEnum. Any other key yields null.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.util.Map;
import java.util.TreeMap;

public class RoadIFTLovFactory implements LovFactory {

    /**
     * Private, so only this factory compares against it. It has no parent key.
     */
    private static final LovKey IFT_SUPPORTED_TRANSACTION_TYPES  = new ParentDependentLovKey("roadiftLov.supportedTransactionTypes",null);
    public static final LovKey IFT_RECEIVE_EXPORT_FIELDS         =  LovKeyFactory.valueOf("roadiftLov.receiveExportFieldsForIFT");
    public static final LovKey IFT_DELIVER_IMPORT_FIELDS         =  LovKeyFactory.valueOf("roadiftLov.deliverImportFieldsForIFT");

    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {

        // The dictionary is fetched before the key is checked, even for the subtype list, which
        // does not use it.
        IMetafieldDictionary dictionary = inRequestContext.getIMetafieldDictionary();
        if(IFT_RECEIVE_EXPORT_FIELDS.equals(inLovKey)) {
            // Raw TreeMap keyed by sort string; the DI branch below repeats this build with its
            // own API.
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getIftFieldsForRE(inRequestContext);
            for (int i=0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            final BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            basicLov.setCollection(lovEntries.values());
            return basicLov;

        } else if(IFT_DELIVER_IMPORT_FIELDS.equals(inLovKey)) {
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getIftFieldsForDI(inRequestContext);
            for (int i=0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            final BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            basicLov.setCollection(lovEntries.values());
            return basicLov;

        } else if (IFT_SUPPORTED_TRANSACTION_TYPES.equals(inLovKey)){
            // Only RE and DI are offered, the two subtypes that have field lists above.
            AtomizedEnum [] enums = {TranSubTypeEnum.RE,TranSubTypeEnum.DI};
            return new AtomizedEnumSubsetLov(Style.LABEL_ONLY, enums);
        }

        // Unknown keys yield null rather than an empty list.
        return null;
    }

    private static MetafieldIdList getIftFieldsForRE(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());
        BizResponse br = CrudDelegate.executeBizRequest(req,"rodGetIftFieldsForRE");
        // The return value must be a MetafieldIdList or this cast throws; the DI helper behaves
        // the same way.
        return (MetafieldIdList) br.getReturnValue();
    }

    private static MetafieldIdList getIftFieldsForDI(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());
        BizResponse br = CrudDelegate.executeBizRequest(req,"rodGetIftFieldsForDI");
        return (MetafieldIdList) br.getReturnValue();
    }

    /**
     * The label comes from the field's translated long label key, and the value is the qualified
     * id. put replaces any earlier entry that has the same sort string.
     */
    private void addToLOV(Metafield inField, String inMetaFieldId, Map inMap) {
        LovValue lovEntry = new LocalizedLovValue(FrameworkPresentationUtils.getTranslation(inField.getLongLabelKey()), inMetaFieldId);
        inMap.put(lovEntry.getSortString(), lovEntry);
    }
}
