-- Example rows (the example registry's database.schema runs this after schema.sql): the users of
-- example/users.properties, their web service role options (opt_typ W) and a few notes for the
-- configurable web services of prod/ws. ADMIN may read and write notes; JDOE may only read them.

INSERT INTO les_usr_ath (usr_id) VALUES ('ADMIN');
INSERT INTO les_usr_ath (usr_id) VALUES ('JDOE');

INSERT INTO les_usr_priv (usr_id, opt_nam, opt_typ) VALUES ('ADMIN', 'optMocaAdmin', 'W');
INSERT INTO les_usr_priv (usr_id, opt_nam, opt_typ) VALUES ('ADMIN', 'optNotesRead', 'W');
INSERT INTO les_usr_priv (usr_id, opt_nam, opt_typ) VALUES ('ADMIN', 'optNotesWrite', 'W');
INSERT INTO les_usr_priv (usr_id, opt_nam, opt_typ) VALUES ('JDOE', 'optNotesRead', 'W');

INSERT INTO ex_note (note_id, tbl_nam, title, body, ins_dt)
    VALUES (1, 'les_usr_ath', 'Users', 'One row per user that may sign in.', TIMESTAMP '2024-01-15 09:30:00');
INSERT INTO ex_note (note_id, tbl_nam, title, body, ins_dt)
    VALUES (2, 'les_usr_priv', 'Privileges', 'Role options per user; W for web services.', TIMESTAMP '2024-01-15 09:45:00');
INSERT INTO ex_note (note_id, tbl_nam, title, body, ins_dt)
    VALUES (3, NULL, 'Welcome', 'Notes are kept in ex_note.', TIMESTAMP '2024-02-01 12:00:00');
