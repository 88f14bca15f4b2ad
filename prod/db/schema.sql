-- The product's own tables, with the columns the code uses. Plain DDL in the
-- Oracle dialect; statements end with a semicolon at the end of a line.
-- Run by the DBAdapter (com.belberen.moca.server.db.JDBCAdapter) when the
-- database named by the registry key database.url has no tables yet (the
-- registry key database.schema lists this script).

CREATE TABLE moca_user_auth (
    session_id  VARCHAR2(100) NOT NULL PRIMARY KEY,
    user_id     VARCHAR2(100),
    create_dt   DATE,
    last_acc_dt DATE,
    auth_role   VARCHAR2(40),
    env         VARCHAR2(4000)
);

CREATE TABLE les_usr_ath (
    usr_id   VARCHAR2(40) NOT NULL PRIMARY KEY,
    usr_pswd VARCHAR2(200)
);

-- The role options (privileges) users hold, by option type (W: web services); read by the command
-- "get user privileges" for the web service permissions cache.
CREATE TABLE les_usr_priv (
    usr_id  VARCHAR2(40) NOT NULL,
    opt_nam VARCHAR2(40) NOT NULL,
    opt_typ VARCHAR2(1)  NOT NULL,
    PRIMARY KEY (usr_id, opt_nam, opt_typ)
);

CREATE TABLE role_definition (
    role_id VARCHAR2(100) NOT NULL PRIMARY KEY
);

CREATE TABLE moca_node (
    node_id       NUMBER(10) NOT NULL PRIMARY KEY,
    node_name     VARCHAR2(200),
    role_manager  VARCHAR2(200),
    cluster_name  VARCHAR2(200),
    url           VARCHAR2(400),
    roles         VARCHAR2(2000),
    exclude_roles VARCHAR2(2000)
);

CREATE SEQUENCE moca_node_id START WITH 1;

-- Custom column definitions (extensibility): one per custom column name (uc_...); the datatype is a
-- MocaType code (S string, I integer, F float, D date, B flag) with length and precision as it needs.
CREATE TABLE cust_col_definition (
    column_name      VARCHAR2(30) NOT NULL,
    version          NUMBER(10) NOT NULL,
    comments         VARCHAR2(2000),
    datatype         VARCHAR2(1),
    length           NUMBER(10),
    precision        NUMBER(10),
    u_version        NUMBER(10),
    ins_dt           DATE,
    last_upd_dt      DATE,
    ins_user_id      VARCHAR2(40),
    last_upd_user_id VARCHAR2(40),
    PRIMARY KEY (column_name)
);

-- Descriptions of code values by column, value and locale (common.description.DescriptionServiceImpl:
-- code restrictions of the search queries match the descriptions and filter by the codes).
CREATE TABLE code_description (
    colnam    VARCHAR2(30) NOT NULL,
    colval    VARCHAR2(40) NOT NULL,
    locale_id VARCHAR2(20) NOT NULL,
    lngdsc    VARCHAR2(250),
    short_dsc VARCHAR2(40),
    grp_nam   VARCHAR2(40),
    PRIMARY KEY (colnam, colval, locale_id)
);

-- The data types of custom column definitions (filter customColumnDefinitions by "Integer", ...).
INSERT INTO code_description (colnam, colval, locale_id, lngdsc, short_dsc) VALUES ('datatype', 'S', 'US_ENGLISH', 'String', 'String');
INSERT INTO code_description (colnam, colval, locale_id, lngdsc, short_dsc) VALUES ('datatype', 'I', 'US_ENGLISH', 'Integer', 'Integer');
INSERT INTO code_description (colnam, colval, locale_id, lngdsc, short_dsc) VALUES ('datatype', 'F', 'US_ENGLISH', 'Float', 'Float');
INSERT INTO code_description (colnam, colval, locale_id, lngdsc, short_dsc) VALUES ('datatype', 'D', 'US_ENGLISH', 'Date', 'Date');
INSERT INTO code_description (colnam, colval, locale_id, lngdsc, short_dsc) VALUES ('datatype', 'B', 'US_ENGLISH', 'Flag', 'Flag');

-- The notes of the example configurable web services (prod/ws, commands of the level "example").
CREATE TABLE ex_note (
    note_id NUMBER(10) NOT NULL PRIMARY KEY,
    tbl_nam VARCHAR2(30),
    title   VARCHAR2(100) NOT NULL,
    body    VARCHAR2(2000),
    ins_dt  DATE
);

CREATE SEQUENCE ex_note_seq START WITH 100;

-- Scheduled jobs (com.belberen.moca.job): type 'cron' runs on schedule (a Quartz cron expression,
-- seconds first), type 'timer' every timer seconds; both after start_delay seconds. role_id '*'
-- runs on every node of a cluster. overlap 0: a run never starts while the last one runs.
CREATE TABLE job_definition (
    job_id      VARCHAR2(100) NOT NULL PRIMARY KEY,
    role_id     VARCHAR2(100) DEFAULT '*' NOT NULL,
    name        VARCHAR2(200),
    enabled     NUMBER(1) DEFAULT 1 NOT NULL,
    type        VARCHAR2(10) NOT NULL,
    command     VARCHAR2(4000) NOT NULL,
    log_file    VARCHAR2(500),
    trace_level VARCHAR2(20),
    overlap     NUMBER(1) DEFAULT 0 NOT NULL,
    schedule    VARCHAR2(200),
    start_delay NUMBER(10),
    timer       NUMBER(10)
);

CREATE TABLE job_env_definition (
    job_id    VARCHAR2(100) NOT NULL,
    name      VARCHAR2(100) NOT NULL,
    env_value VARCHAR2(2000),
    PRIMARY KEY (job_id, name)
);

-- One row per run of a job on a node; status 0 or the error code of the failure.
CREATE TABLE job_execution (
    job_id   VARCHAR2(100) NOT NULL,
    node_url VARCHAR2(400) NOT NULL,
    start_dt TIMESTAMP NOT NULL,
    end_dt   TIMESTAMP,
    status   NUMBER(10),
    message  VARCHAR2(2000),
    PRIMARY KEY (job_id, node_url, start_dt)
);

-- Tasks (com.belberen.moca.task): a long-running command in a thread of its own.
CREATE TABLE task_definition (
    task_id VARCHAR2(100) NOT NULL PRIMARY KEY,
    role_id VARCHAR2(100) DEFAULT '*' NOT NULL,
    name    VARCHAR2(200),
    command VARCHAR2(4000) NOT NULL,
    enabled NUMBER(1) DEFAULT 1 NOT NULL
);

-- Expires idle tracked sessions (registry security.session-key-idle-timeout) and keeps the
-- 10000 most recent, every 5 minutes.
INSERT INTO job_definition (job_id, role_id, name, enabled, type, command, overlap, start_delay, timer)
VALUES ('EXPIRE-DB-SESSIONS', '*', 'Expire database sessions', 1, 'timer',
        'expire database sessions where max_user_sessions = 10000', 0, 60, 300);
