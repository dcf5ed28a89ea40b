package any.utils.DB2;

/**
 * An entry of the DB2 error map: the message key, the kind of exception to throw, the default
 * text and the placeholder names of the message parameters.
 */
public class ErrorMessagesUtility {

    private String msgKey = null;
    /**
     * Selects the kind of exception to throw. 0 is only the default until the constructor assigns
     * it.
     */
    private int exceptionType = 0;
    private String defaultMessage = null;
    private Object[] params = null;

    public ErrorMessagesUtility(String msgKey, int exceptionType, String defaultMessage) {
        
        // Entries without parameters keep params null, and getMessageParameters then returns null.
        this(msgKey, exceptionType, defaultMessage, null);
    }

    public ErrorMessagesUtility(String msgKey, int exceptionType, String defaultMessage, Object[] params) {
        
        this.msgKey = msgKey;
        this.exceptionType = exceptionType;
        this.defaultMessage = defaultMessage;
        this.params = params;
    }

    public String getMessageKey() {
        
        return msgKey;
    }

    public int getExceptionType() {
        
        return exceptionType;
    }

    public String getDefaultMessage() {
        
        return defaultMessage;
    }

    /**
     * Returns a copy, since the caller fills the placeholders in the array it gets.
     */
    public Object[] getMessageParameters() {
        
        // The clone is shallow, but putting a value into a slot of the copy leaves this entry's
        // array as it was.
        return params == null ? null : params.clone();
    }
}
