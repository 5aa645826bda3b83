/*
 * Makes sure every road_scan_sets row has a parent row in argo_scan_sets with the same gkey, then
 * links the two tables with the foreign key FK_SCAN_SET_BASE. On SQL Server it also rebuilds
 * road_scan_sets.gkey as bigint. It saves the values into set_id, drops the dependent foreign keys
 * and the primary key, and recreates the column. It then restores the values, makes the column not
 * null, and re-adds the primary key and the dependent foreign keys. Each step relies on the one
 * before it.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.DatabaseType;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction302008 extends AbstractRoadUpgradeAction {

	@Override
	protected void doUpgrade() {

		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

		try {
			// On SQL Server, IDENTITY_INSERT must be ON before explicit gkey values can be
			// inserted into argo_scan_sets.
			if (isDbSqlServer())
			{
				String identityInsert = "set IDENTITY_INSERT argo_scan_sets ON";
				jt.update(identityInsert);

			}

			//copy road scan sets gkeys to argo to create parent records
			String insertSql = "insert into argo_scan_sets (gkey, scan_set_id) " +
					"select r.gkey, r.gkey from road_scan_sets r where not exists (select gkey from argo_scan_sets a2 where a2.gkey = r.gkey)";
			// The not-exists test skips gkeys that already have a parent, so rerunning inserts no
			// duplicates. scan_set_id is also set to the gkey.
			jt.update(insertSql);

		} finally {
			// The finally block turns IDENTITY_INSERT off even when the insert fails. SQL Server
			// allows only one table per session to have it ON.
			if (isDbSqlServer())
			{
				String identityInsert = "set IDENTITY_INSERT argo_scan_sets OFF";
				jt.update(identityInsert);

			}
		}

		if (isDbSqlServer())
		{

			//save gkey values in set_id so they can be restored after the gkey column is recreated
			String	sqlSaveGkey = "update road_scan_sets set set_id = gkey";
			// set_id is overwritten here; it holds the gkeys while the column is dropped and
			// recreated.
			jt.update(sqlSaveGkey);

			//drop constraints on dependent tables
			_dbHelper.dropFKConstraintByColumnNames("road_scan_containers", new String[]{"scan_gkey"});
			_dbHelper.dropFKConstraintByColumnNames("road_scan_chassis", new String[]{"scan_gkey"});
			_dbHelper.dropFKConstraintByColumnNames("road_scan_images", new String[]{"scan_gkey"});

			//find and drop primary key constraint on road_scan_sets
			_dbHelper.dropFKConstraintByColumnNames("road_scan_sets", new String[]{"gkey"});
			String pkConstraintName = _dbHelper.findPKConstraintNameByColumnNames("road_scan_sets", new String[]{"gkey"});
			// A blank name means no primary key was found, so the drop is skipped.
			if (StringUtils.isNotBlank(pkConstraintName)) {
				String sqlDropPk = "alter table road_scan_sets drop constraint " + pkConstraintName;
				jt.update(sqlDropPk);

			}

			//alter gkey in road_scan_sets to be bigint
			String sqlDropGkey = "alter table road_scan_sets drop column gkey";
			// The column can be dropped only because its primary key and the foreign keys that
			// point to it were removed above.
			jt.update(sqlDropGkey);

			String sqlAddNewGkey = "alter table road_scan_sets add gkey bigint";
			jt.update(sqlAddNewGkey);

			String sqlRestoreGkeyValue = "update road_scan_sets set gkey = set_id";
			jt.update(sqlRestoreGkeyValue);

			String sqlAlterGkeyNotNull = "alter table road_scan_sets alter column gkey bigint not null";
			// NOT NULL is applied only after the values are copied back, because the new column
			// starts out empty.
			jt.update(sqlAlterGkeyNotNull);

			//recreate pk constraint on road_scan_sets
			String sqlRestorePkConstraint = "alter table road_scan_sets add constraint road_scan_pk primary key (gkey)";
			jt.update(sqlRestorePkConstraint);

			//recreate constraints on dependent tables
			_dbHelper.addFKConstraint("road_scan_containers", new String[]{"scan_gkey"}, "road_scan_sets", new String[]{"gkey"}, "FK_SCANCTR_SCAN");
			_dbHelper.addFKConstraint("road_scan_chassis", new String[]{"scan_gkey"}, "road_scan_sets", new String[]{"gkey"}, "FK_SCANCHS_SCAN");
			_dbHelper.addFKConstraint("road_scan_images", new String[]{"scan_gkey"}, "road_scan_sets", new String[]{"gkey"}, "FK_SCANIMG_SCAN");
		}

		//link road_scan_sets to its parent records in argo_scan_sets
		String fk = _dbHelper.findFKConstraintNameByColumnNames("road_scan_sets", new String[]{"gkey"});
		if (fk == null) {
			_dbHelper.addFKConstraint("road_scan_sets", new String[]{"gkey"}, "argo_scan_sets", new String[]{"gkey"}, "FK_SCAN_SET_BASE");

		}

	}

	/**
	 * True when the db helper reports SQL Server. This decides whether the identity and
	 * column-rebuild steps run.
	 */
	private boolean isDbSqlServer()
	{
		return DatabaseType.SQLSERVER.equals(_dbHelper.databaseType());

	}

	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction302008.class);

}
