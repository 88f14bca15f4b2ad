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
    usr_id VARCHAR2(40) NOT NULL PRIMARY KEY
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
    PRIMARY KEY (column_name, version)
);
