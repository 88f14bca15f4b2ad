package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

/**
 * Exception to be thrown if an update or delete occurs without a where clause
 * associated to it.
 *
 */
public class MissingWhereClauseException extends MocaDBException {
    private static final long serialVersionUID = -2346680791985800960L;
    private static final String _DEFAULTMSG =
        "Update or Delete statement must include a where clause.";
    public static final int _CODE = 514;
    
    /**
     * Has no SQLException cause; it carries fixed code 514 with a fixed message, raised by MOCA
     * itself.
     */
    public MissingWhereClauseException() {
        super(_CODE, _DEFAULTMSG);
    }
}
