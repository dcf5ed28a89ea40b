package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * A system exception.
 * 
 * These exceptions are thrown in the case of a system problem,
 * like file system errors or not having enough privileges.
 *
 */
public class SystemException extends LocalizedException {
    /**
     * The command to be executed.
     */
    private String command = null;

    /**
     * The output by a command, as it is returned
     * seperately from stderr and stdout channels.
     */
    private String cmd_output = null;

    /**
     * The return code of the executed command.
     */
    private int return_code = 0;

    /**
     * The root cause of this exception, if any.
     */
    private Exception root_cause = null;

    /** 
     * Creates new ANY Exception. 
     */
    public SystemException() {
        super(null, null, null);
    }

    /** 
     * Creates new ANY  Exception with a given reason.
     */
    public SystemException(String msg) {
        super(null, null, msg, null);
    }

    /** 
     * Creates new ANY  Exception with a given message key,
     * message catalog and default text for the message
     */
    public SystemException(String msgKey, String msgCatalog,
            String defaultString) {
        super(msgKey, msgCatalog, defaultString);
    }

    /** 
	 * Creates new ANY  Exception with a given message key,
     * message catalog and default text for the message and an array
     * with parameters for the message.
     */
    public SystemException(String msgKey, String msgCatalog,
            String defaultString, Object[] parms) {
        super(msgKey, msgCatalog, defaultString, parms);
    }

    /** 
	 * Returns the command string executed
	 * when this exception was thrown.
	 */
    public String getCommand() {
        return command;
    }

    /** 
	 * Sets the command string executed
	 * when this exception was thrown.
	 */
    public void setCommand(String command) {
        this.command = command;
    }

    /** 
	 * Returns the output produced
	 * when this exception was thrown.
	 */
    public String getCmdOutput() {
        return cmd_output;
    }

    /** 
	 * Saves the output produced
	 * when this exception was thrown.
	 */
    public void setCmdOutput(ArrayList outstr, ArrayList errstr) {
        // Builds text in the form "Stdout:\n<lines>Stderr:\n<lines>". A null list is written as
        // the word "null", so a missing stream can be told apart from an empty one.
        StringBuffer collect = new StringBuffer();
        collect.append("Stdout:\n");
        if (outstr != null) {
            for (int i = 0; i < outstr.size(); i++) {
                collect.append(outstr.get(i) + "\n");
            }
        } else {
            collect.append("null\n");
        }
        collect.append("Stderr:\n");
        if (errstr != null) {
            for (int i = 0; i < errstr.size(); i++) {
                collect.append(errstr.get(i) + "\n");
            }
        } else {
            collect.append("null\n");
        }

        this.cmd_output = collect.toString();
    }

    /** 
	 * Returns the return code of the command execution
	 * when this exception was thrown.
	 */
    public int getCmdReturnCode() {
        return return_code;
    }

    /** 
	 * Saves the return code of the command execution
	 * when this exception was thrown.
	 */
    public void setCmdReturnCode(int ret_code) {
        // Defaults to 0 when no code is set, which is the same value a successful exit gives.
        this.return_code = ret_code;
    }

    /** 
	 * Returns the root cause of the exception.
	 * 
	 * @return Exception    the root cause for the exception
	 */
    public Exception getRootCause() {
        return this.root_cause;
    }

    /** 
	 * Sets the root cause of the exception.
	 */
    public void setRootCause(Exception root_cause) {
        this.root_cause = root_cause;
    }

    /**
	 * Return string representation of object.
	 *
	 * @return String - the string for the object
	 * @see java.lang.Object
	 */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("Exception ").append(getClass().getName()).append(" ");
        // The default message, if any, is formatted with the parameters, so its {n} placeholders
        // are filled; the parameters are then also listed raw below.
        sb.append(getDefaultMessage() == null ? null : MessageFormat.format(getDefaultMessage(), getMessageParameters()));

        Object[] parm = getMessageParameters();
        if (parm != null) {
            sb.append(" with parameters |");
            for (int i = 0; i < parm.length; i++) {
                sb.append(parm[i]).append("|");
            }
        } else {
            sb.append(" without parameters");
        }

        if (this.root_cause != null) {
            sb.append(", root cause: ");
            // Only the message of the root cause is shown, not its stack trace.
            sb.append(this.root_cause.getMessage());
        }

        sb.append(", command: ").append(this.command).append(", exit code: ").append(this.return_code);
        sb.append(", output: ").append(this.cmd_output);

        return sb.toString();

    } //toString()

}
