/*
 * Deletes damage rows whose owner row no longer exists, for the owner kinds TruckTransaction,
 * RoadInspection and TruckTransactionBundle. Inside one PersistenceTemplate callback run with the
 * system user context, six JdbcTemplate updates delete the items and then the damages for each
 * kind. The SQL is built per database type by the two query helpers. Errors are appended to the
 * thread's message collector, and any statements after a failing one are skipped.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This update action removes records from inv_unit_equip_damage_item and inv_unit_equip_damages table.
 * If  a damage gkey present in inv_unit_equip_damages and its OWNER_GKEY
 * is not available(deleted) in corresponding table then these damages are useless for road modules.
 * We delete those damages.
 *
 */

public class RoadUpgradeAction380005 extends AbstractUpgradeAction {

    private static final Integer BUILD_NUMBER = 380005;

    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }


    @Nullable
    public MessageCollector upgradeTask() {
        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                MessageCollector messageCollector = ContextHelper.getThreadMessageCollector();
                JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
                try {
                    // Items go first for each kind because the item query finds its rows by
                    // joining on inv_unit_equip_damages. If the damages were deleted first, the
                    // orphaned items would no longer match and would be left behind.
                    jt.update(deleteDamageItemQuery("TruckTransaction", "road_truck_transactions"));
                    jt.update(deleteDamageQuery("TruckTransaction", "road_truck_transactions"));
                    jt.update(deleteDamageItemQuery("RoadInspection","road_inspections"));
                    jt.update(deleteDamageQuery("RoadInspection","road_inspections"));
                    jt.update(deleteDamageItemQuery("TruckTransactionBundle","road_truck_transaction_bundles"));
                    jt.update(deleteDamageQuery("TruckTransactionBundle","road_truck_transaction_bundles"));

                } catch (BadSqlGrammarException e) {
                    messageCollector.appendMessage(BizFailure.wrap(e));
                } catch (Exception e) {
                    LOGGER.warn("RoadUpgradeAction380005: Problem in removing records in inv_unit_equip_damages table: " + e);
                    messageCollector.appendMessage(BizFailure.wrap(e));
                }
            }
        });

        return messageCollector;
    }

    /**
     * Builds the delete for items of damages owned by inEntityName whose owner_gkey is not among
     * the gkeys of inTableName. On Oracle the items are matched through an IN subquery on
     * dmgs_gkey, and other databases get the multi-table DELETE alias FROM join.
     */
    private String deleteDamageItemQuery(String inEntityName,String inTableName) {
        if (DatabaseType.ORACLE.equals(_dbHelper.databaseType())) {
            return "DELETE from " + "inv_unit_equip_damage_item " + "where dmgs_gkey in (select dmgs_gkey FROM inv_unit_equip_damage_item dmgItem\n" +
                    " INNER JOIN inv_unit_equip_damages dmg\n" +
                    "  ON dmgItem.dmgs_gkey = dmg.gkey\n" +
                    " WHERE dmg.owner_entity = '" + inEntityName + "' and dmg.owner_gkey NOT IN" +
                    " (select gkey from " + inTableName + "))";
        } else {
            return "DELETE dmgItem FROM " + "inv_unit_equip_damage_item dmgItem\n" +
                    " INNER JOIN inv_unit_equip_damages dmg\n" +
                    "  ON dmgItem.dmgs_gkey = dmg.gkey\n" +
                    " WHERE dmg.owner_entity = '" + inEntityName + "' and dmg.owner_gkey NOT IN" +
                    " (select gkey from " + inTableName + ")";
        }
    }

    /**
     * Removes damages of inEntityName that have a non-null owner_gkey with no matching gkey in
     * inTableName, using a correlated NOT EXISTS. The branches differ only in DELETE from versus
     * DELETE eqdm from. For example, RoadInspection with road_inspections deletes damages whose
     * owning inspection row is gone.
     */
    private String deleteDamageQuery(String inEntityName,String inTableName) {
        String damaqeQuery = null;
        if (DatabaseType.ORACLE.equals(_dbHelper.databaseType())) {
            damaqeQuery =  "DELETE from inv_unit_equip_damages eqdm where eqdm.owner_entity = '" + inEntityName +"' and NOT exists (select 1 from "+ inTableName + " rt where eqdm.owner_gkey=rt.gkey) and owner_gkey is not null";
        } else {
            damaqeQuery =  "DELETE eqdm from inv_unit_equip_damages eqdm where eqdm.owner_entity = '" + inEntityName +"' and NOT exists (select 1 from "+ inTableName + " rt where eqdm.owner_gkey=rt.gkey) and owner_gkey is not null";
        }
        return damaqeQuery;
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction380005.class);
}
