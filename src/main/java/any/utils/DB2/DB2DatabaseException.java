/*
 * Adds no state or behaviour to DB2Exception; only its type tells callers that a failed DB2
 * command concerned a database.
 */
package any.utils.DB2;

/**
 * Failure from a DB2 command that concerns a database.
 */
public class DB2DatabaseException extends DB2Exception {

    /**
     * Every argument passes unchanged to DB2Exception, with no message parameters.
     */
    public DB2DatabaseException(String SQLCode, String SQLState, String msgKey, String msgCatalog,
        String defaultString) {
        
        super(SQLCode, SQLState, msgKey, msgCatalog, defaultString);
    }

    /**
     * Same, plus parms as the message parameters.
     */
    public DB2DatabaseException(String SQLCode, String SQLState, String msgKey, String msgCatalog,
        String defaultString, Object[] parms) {
        
        super(SQLCode, SQLState, msgKey, msgCatalog, defaultString, parms);
    }
}
