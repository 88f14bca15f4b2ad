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

-- Primary keys only (constraint_type 'P'), as the code asks for no other kind.
CREATE VIEW user_constraints AS
    SELECT constraint_name, table_name, 'P' constraint_type FROM information_schema.table_constraints
     WHERE constraint_schema = SCHEMA() AND constraint_type = 'PRIMARY KEY';

CREATE VIEW user_cons_columns AS
    SELECT constraint_name, table_name, column_name, ordinal_position position
      FROM information_schema.key_column_usage
     WHERE constraint_schema = SCHEMA();
