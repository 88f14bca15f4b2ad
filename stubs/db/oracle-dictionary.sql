-- Stand-in for the Oracle data-dictionary views the code queries, over the H2
-- information schema of the current schema. Run after the product schema
-- (registry key database.schema).

CREATE VIEW user_tables AS
    SELECT table_name FROM information_schema.tables
     WHERE table_schema = SCHEMA() AND table_type = 'BASE TABLE';

CREATE VIEW user_tab_comments AS
    SELECT table_name, table_type, remarks comments FROM information_schema.tables
     WHERE table_schema = SCHEMA();

CREATE VIEW user_tab_columns AS
    SELECT table_name, column_name, data_type FROM information_schema.columns
     WHERE table_schema = SCHEMA();
