/*
 * Exception for a failed DB2 command. Besides the localized message, it carries the SQL code and
 * SQLSTATE it was built with. It also holds the command text, the exit code and a text copy of the
 * command's output, which callers set after construction. toString joins all of these into one
 * line for logging.
 */
package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.text.MessageFormat;
import java.util.ArrayList;

public class DB2Exception extends LocalizedException {


    /**
     * Both may be null, as in the generic exception built when no mapping exists for a code.
     */
    private String SQLCode = null;
    private String SQLState = null;
    private String command = null;
    private String cmd_output = null;
    private int return_code = 0;
    
    public DB2Exception(String SQLCode, String SQLState, String msgKey, String msgCatalog,
        String defaultString) {
        
        super(msgKey, msgCatalog, defaultString);
        this.SQLCode = SQLCode;
        this.SQLState = SQLState;
    }
    
    
    
    public DB2Exception(String SQLCode, String SQLState, String msgKey, String msgCatalog,
        String defaultString, Object[] parms) {
        
        super(msgKey, msgCatalog, defaultString, parms);
        this.SQLCode = SQLCode;
        this.SQLState = SQLState;
    }
    
    
    
    public final String getSQLCode() {
        
        return SQLCode;
    }
    
    public final String getSQLState() {
        
        return SQLState;
    }
    
    
    public String getCommand() {
        
        return command;
    }
    
    
    public void setCommand(String command) {
        
        this.command = command;
    }
    
    
    public String getCmdOutput() { 
        
        return cmd_output; 
    }

    

    /**
     * Flattens both lists into one string, putting a newline after each element and writing null
     * for a missing list; stdout [a] with no stderr list gives Stdout:\na\nStderr:\nnull\n.
     */
    public void setCmdOutput(ArrayList outstr, ArrayList errstr) {
        
        StringBuffer collect = new StringBuffer();
        
        collect.append("Stdout:\n");
        if( outstr != null ) {
            for( int i=0; i < outstr.size(); ++i ) {
                collect.append(outstr.get(i)).append("\n");
            }
        } else {
            collect.append("null\n");
        }
        
        collect.append("Stderr:\n");
        if( errstr != null ) {
            for( int i=0; i < errstr.size(); ++i ) {
                collect.append(errstr.get(i)).append("\n");
            }
        } else {
            collect.append("null\n");
        }
        
        cmd_output = collect.toString();
    }

    

    public int getCmdReturnCode() { 
        
        return return_code; 
    }

    
    public void setCmdReturnCode(int ret_code) { 
        
        return_code = ret_code; 
    }
    
    /**
     * Formats the default message with the message parameters and lists those parameters between
     * bars, such as |SAMPLE|. It then appends the SQL code, state, command, exit code and
     * collected output.
     */
    @Override
    public String toString() {
    
        StringBuffer sb = new StringBuffer();
        sb.append("Exception ").append(this.getClass().getName()).append(" ");

        sb.append(MessageFormat.format(getDefaultMessage(), getMessageParameters()));
        Object[] parm = getMessageParameters();
        if (parm != null) {

            sb.append(" with parameters |");
            for( int i=0; i < parm.length; ++i ) {
                sb.append(parm[i]).append("|");
            }
        } else {
            sb.append(" without parameters");
        }
        
        sb.append(", SQLCode: ").append(SQLCode).append(", SQLState: ").append(SQLState);
        sb.append(", command: ").append(command).append(", exit code: ").append(return_code);
        sb.append(", output: ").append(cmd_output);
        
        return sb.toString();
    }
}
