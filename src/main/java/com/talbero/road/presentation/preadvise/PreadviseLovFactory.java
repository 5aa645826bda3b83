/*
 * Serves lists of values for the preadvise screens: four keys yield label-only lists of the
 * metafields configured for vessel or rail, export or empty, and one key yields a fixed subset of
 * transaction subtypes. For the metafield keys, fetchLov calls a named biz service and looks each
 * returned id up in the request's metafield dictionary. It then adds a translated entry for each
 * field through addToLOV into a sorted map. Any other key yields null.
 */
package com.talbero.road.presentation.preadvise;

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

/**
 * Lov Factory for the Preadvise UI
 * <p/>
 * The LOV pulls the metafield configuration from the database using the rod biz request.
 */
public class PreadviseLovFactory implements LovFactory {

    /**
     * Public keys matched with equals in fetchLov; each one selects the biz service whose
     * configured field list the resulting list shows.
     */
    public final static LovKey PREADV_EXPORT_FIELDS_VESSEL = LovKeyFactory.valueOf("preadviseLov.exportFieldIdsForVessel");
    public final static LovKey PREADV_EMPTY_FIELDS_VESSEL = LovKeyFactory.valueOf("preadviseLov.emptyFieldIdsForVessel");
    public final static LovKey PREADV_EXPORT_FIELDS_RAIL = LovKeyFactory.valueOf("preadviseLov.exportFieldIdsForRail");
    public final static LovKey PREADV_EMPTY_FIELDS_RAIL = LovKeyFactory.valueOf("preadviseLov.emptyFieldIdsForRail");
    /**
     * Private key with a null parent; fetchLov answers it with the RE, RI and RM subtypes.
     */
    private final static LovKey PREADVISE_SUPPORTED_TRANSACTION_TYPES = new ParentDependentLovKey("preadviseLov.supportedTransactionTypes", null);

    /**
     * Compares the key against each constant in turn; the four metafield branches differ only in
     * which config helper they call.
     */
    @Override
    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {

        IMetafieldDictionary dictionary = inRequestContext.getIMetafieldDictionary();
        if (PREADV_EXPORT_FIELDS_VESSEL.equals(inLovKey)) {
            // Entries are keyed by their sort string, so the list comes out in sort order whatever
            // order the service returns, and of two fields with an equal sort string only the last
            // one added is kept.
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getConfigPreadviseVesselExportFields(inRequestContext);
            // A field id list of size zero yields an empty list.
            for (int i = 0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                // Each configured id is resolved to its dictionary entry so that its long label
                // can be translated.
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            // The TreeMap's values are handed over in key order, and the list is styled
            // LABEL_ONLY.
            basicLov.setCollection(lovEntries.values());

            return basicLov;
        } else if (PREADV_EXPORT_FIELDS_RAIL.equals(inLovKey)) {
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getConfigPreadviseTrainExportFields(inRequestContext);
            for (int i = 0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            basicLov.setCollection(lovEntries.values());

            return basicLov;

        } else if (PREADV_EMPTY_FIELDS_VESSEL.equals(inLovKey))  {
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getConfigPreadviseVesselEmptyFields(inRequestContext);
            for (int i = 0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            basicLov.setCollection(lovEntries.values());

            return basicLov;
        } else if (PREADV_EMPTY_FIELDS_RAIL.equals(inLovKey))  {
            Map lovEntries = new TreeMap();
            MetafieldIdList supportedMfIds = getConfigPreadviseTrainEmptyFields(inRequestContext);
            for (int i = 0; i < supportedMfIds.getSize(); i++) {
                MetafieldId metafieldId = supportedMfIds.get(i);
                Metafield metafield = dictionary.findMetafield(metafieldId);
                addToLOV(metafield, metafieldId.getQualifiedId(), lovEntries);
            }
            BasicLov basicLov = new BasicLov();
            basicLov.setStyle(Style.LABEL_ONLY);
            basicLov.setCollection(lovEntries.values());

            return basicLov;
        } else if (PREADVISE_SUPPORTED_TRANSACTION_TYPES.equals(inLovKey)) {
            // Only these three subtypes are offered, wrapped as a label-only subset list.
            AtomizedEnum[] enums = new AtomizedEnum[] { TranSubTypeEnum.RE, TranSubTypeEnum.RI, TranSubTypeEnum.RM };
            return new AtomizedEnumSubsetLov(Style.LABEL_ONLY, enums);
        }
        // Keys matching none of the constants yield null.
        return null;
    }

    /**
     * Each config helper sends a biz request carrying only the user context to its named service
     * and casts the return value to a MetafieldIdList.
     */
    private static MetafieldIdList getConfigPreadviseVesselExportFields(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());
        BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "rodGetConfigPreadviseVesselExportFields");
        return (MetafieldIdList) bizResponse.getReturnValue();
    }

    private static MetafieldIdList getConfigPreadviseVesselEmptyFields(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());
        BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "rodGetConfigPreadviseVesselEmptyFields");
        return (MetafieldIdList) bizResponse.getReturnValue();
    }

    private static MetafieldIdList getConfigPreadviseTrainExportFields(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());
        BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "rodGetConfigPreadviseTrainExportFields");
        return (MetafieldIdList) bizResponse.getReturnValue();
    }

    private static MetafieldIdList getConfigPreadviseTrainEmptyFields(RequestContext inRequestContext) {
        BizRequest req = new BizRequest(inRequestContext.getUserContext());
        BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "rodGetConfigPreadviseTrainEmptyFields");
        return (MetafieldIdList) bizResponse.getReturnValue();
    }

    /**
     * Add entry to LOV.
     *
     * @param inField         - The field
     * @param inMetaFieldId   - The metafield id
     * @param inMap {@link TreeMap}   - the map to add the new entry to
     */
    private void addToLOV(Metafield inField, String inMetaFieldId, Map inMap) {
        // The entry shows the translated long label and carries the qualified metafield id as its
        // value; the map key is the entry's sort string.
        LovValue lovEntry = new LocalizedLovValue(FrameworkPresentationUtils.getTranslation(inField.getLongLabelKey()), inMetaFieldId);
        inMap.put(lovEntry.getSortString(), lovEntry);
    }
}
