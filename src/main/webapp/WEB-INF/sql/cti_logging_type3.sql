-- Tables of the JDBC call-logging plugin (com.galvetix.cti.logging.type3.LoggingPluginType3),
-- as its SQL writes them. Loads into PostgreSQL and MariaDB/MySQL alike:
--   psql -d calllog -f cti_logging_type3.sql
--   mariadb calllog < cti_logging_type3.sql
-- The optional columns are written only when their setting cti.logging.type3.<name> is true:
-- c_instanceid (instanceid), c_rescode (rescode), c_q850code (q850code), c_phoneid (phoneid),
-- c_real_number and c_real_pbx_number (real_number), c_tag (tag).

-- one row per leg of a call; the leg's end is written by an UPDATE on (c_tenant_id, c_id, c_seq)
CREATE TABLE t_pbx_ua_log (
	c_tenant_id VARCHAR(20) NOT NULL,
	c_id BIGINT NOT NULL,
	c_instanceid INTEGER NULL,
	c_seq INTEGER NOT NULL,
	c_direction SMALLINT NULL,
	c_type SMALLINT NULL,
	c_pbxuser CHAR(1) NULL,
	c_result SMALLINT NULL,
	c_rescode SMALLINT NULL,
	c_q850code SMALLINT NULL,
	c_ars VARCHAR(255) NULL,
	c_phoneid VARCHAR(255) NULL,
	c_number VARCHAR(255) NULL,
	c_real_number VARCHAR(255) NULL,
	c_pbx_number VARCHAR(255) NULL,
	c_real_pbx_number VARCHAR(255) NULL,
	c_user VARCHAR(255) NULL,
	c_start TIMESTAMP(3) NULL,
	c_start_talking TIMESTAMP(3) NULL,
	c_end TIMESTAMP(3) NULL,
	c_tag VARCHAR(20) NULL
);
CREATE INDEX i_pbx_ua_log ON t_pbx_ua_log (c_tenant_id, c_id, c_seq);
-- MariaDB/MySQL run this comment (PostgreSQL skips it): their TIMESTAMP holds only 1970-2038 and
-- shifts by time zone, DATETIME holds the times as written, as PostgreSQL's TIMESTAMP does
/*!ALTER TABLE t_pbx_ua_log MODIFY c_start DATETIME(3) NULL, MODIFY c_start_talking DATETIME(3) NULL,
	MODIFY c_end DATETIME(3) NULL */;

-- one row per call with an outside (PSTN-length) number
CREATE TABLE t_pbx_call_log (
	c_tenant_id VARCHAR(20) NOT NULL,
	c_id BIGINT NOT NULL,
	c_main_seq INTEGER NULL,
	c_sparam1 VARCHAR(255) NULL,
	c_iparam1 INTEGER NULL,
	c_iparam2 INTEGER NULL
);
CREATE INDEX i_pbx_call_log ON t_pbx_call_log (c_tenant_id, c_id);
