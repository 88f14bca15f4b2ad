/* Macros of the upgrade scripts that DDLUtils writes (#include <sqlDataTypes.h>), for the H2 database */
/* in Oracle mode that stands in for Oracle; read by the dbupgrade stand-in (stubs/bin/dbupgrade). */

/* Column data types */
#define FLAG_TY NUMBER(1)
#define DATE_TY DATE
#define NUMERIC_TY(length, precision) NUMBER(length, precision)
#define INTEGER_TY NUMBER(10)
#define NSTRING_TY(length) NVARCHAR2(length)

/* DDL statements */
#define ALTER_TABLE_ADD_COLUMN_BEGIN(table, column) ALTER TABLE table ADD column
#define ALTER_TABLE_ADD_COLUMN_END
#define ALTER_TABLE_DROP_COLUMN_BEGIN(table, column) ALTER TABLE table DROP COLUMN column
#define ALTER_TABLE_DROP_COLUMN_END
#define ALTER_TABLE_DROP_CHECK_CONSTRAINT_BEGIN(table, constraint) ALTER TABLE table DROP CONSTRAINT constraint
#define ALTER_TABLE_DROP_CHECK_CONSTRAINT_END
#define FLAG_CONSTRAINT(constraint, column) CONSTRAINT constraint CHECK (column IN (0, 1))

/* Error codes as the server reports them (H2's error codes negated) */
#define ERR_NO_ROWS_AFFECTED -1403
#define ERR_INVALID_COLUMN_NAME -42122
#define ERR_CANNOT_DROP_COLUMN_NOT_FOUND -42122
#define ERR_COLUMN_ALREADY_EXISTS -42121
#define ERR_CONSTRAINT_ALREADY_EXISTS -90045
#define ERR_CONSTRAINT_NOT_FOUND -90057
