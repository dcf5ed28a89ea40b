/*
 * Finds password properties in a text config file, decrypts any value wrapped in one of three tag
 * pairs (two Blowfish forms, one AES form), and rewrites the file so each matched value is stored
 * AES-encrypted between _encED3_ and _encEDend3_. ProcessConfigFile reads all lines and passes
 * each through checkingLine in decrypt mode, joining them with a newline before each line.
 * reWriteConfigContext then empties the file and passes each joined line through checkingLine
 * again in encrypt mode before appending it. checkingLine finds the matching key=value pairs and
 * processPropertyPair does the tag and cipher work, while newline, carriage return, comma, form
 * feed and NUL characters in stored values are swapped for text markers so values survive the line
 * and comma splitting.
 */
package any.any;

import com.ibm.blowfish.BFInputStream;
import com.ibm.blowfish.BFOutputStream;
import com.ibm.random.TIMkey;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * The property-name list is fixed at construction, but isJREIndependence changes during
 * processing, so one instance carries that flag from one Blowfish decryption to the next.
 */
public class ConfigFileAction {
    /**
     * Last update of this file, written to the debug log.
     **/
    private final String version = "2018-09-04";    
    
    /**
     * Key handed to BFInputStream for values in the _encED_ form; the _encED2_ form is decrypted
     * with the stream's keyless constructor instead.
     */
    private final TIMkey key = new TIMkey(168, 18804376643L);

    /**
     * preSecretKey is the first round of decoder word.
     */
    private final char[] preSecretKey = { 'P', 'R', 'E', '_', 'K', 'E', 'Y', '_', 'P', 
    	'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
    
    /**
     * commonSecretKey is the second round of decoder word.
     */
    private final char[] commonSecretKey = { 'J', 'A', 'L', '8', '9', '8', '6', '+', 'p', 'm',
               'c', '3', 'x', 'x', '9', 'b', 'b', 'n', 'U', 'T', 'd', 'B', 'h', 'L', 'L', '9',
               'h', 'D', 's', '2', '6', 'o', 'W', 'N', 'r', 'c', 'a', 'k', 'O', 'M', '9', 'Y',
               'Q', 't', 'j', 'j', 'a', 'y', 'F', 'K', '8', 'h', 'a', 'p', '9', 'E', 'g', 'd',
               'C', 'w', 'n', 'L', 'D', 'J' };
    
    /**
     * The property which indicate the password value on the line. 
     */
    private String[] passwordTemplates;
    
    /**
     * Always placed at index 0 of passwordTemplates, so "password" keys are matched whichever
     * constructor ran.
     */
    private String defaultPropertyName = "password";
    

    /**
     * Tags around a Blowfish encrypted password.
     */
    private final String ENCRYPTED_PASSWORD_TEMPLATE_START = "_encED_";
    /**
     * None of the six tag strings contains another, so a contains() check for one form never
     * matches a different form.
     */
    private final String ENCRYPTED_PASSWORD_TEMPLATE_END = "_encEDend_";
    
    /**
     * Tags around a Blowfish encrypted password that is decrypted in JRE
     * independence mode.
     */
    private final String ENCRYPTED_PASSWORD_TEMPLATE_START2 = "_encED2_";
    private final String ENCRYPTED_PASSWORD_TEMPLATE_END2 = "_encEDend2_";
    
    /**
     * Tags around an AES encrypted password. Encoded passwords are written
     * starting with _encED3_ and ending with _encEDend3_
     */
    private final String ENCRYPTED_PASSWORD_TEMPLATE_START3 = "_encED3_";
    private final String ENCRYPTED_PASSWORD_TEMPLATE_END3 = "_encEDend3_";
    
    /**
     * Encoding is fixed to "ISO-8859-1". 
     */
    private String encoding = "ISO-8859-1";
    
    /**
     * Carriage return and newLineChar will be replaced with this pattern on 
     * the config file.
     */
    private String NEW_LINE = "\n";
    /**
     * These, with NEW_LINE and the NUL char, are the characters replaceNewLineCharsToPatterns
     * swaps for the markers below before a value is written.
     */
    private final String CARRIAGE_RETURN = "\r";
    private final String COMMA = ",";
    private final String FORM_FEED = "\f";
    
    /**
     * Each marker contains none of the characters it stands for, so a marked value holds no
     * newline, carriage return or comma.
     */
    private final String REPLACE_NEWLINE_CHARS_PATTERN = "<|NL|>";
    private final String REPLACE_CARRIAGE_RETURN_CHARS_PATTERN = "<|CR|>";
    private final String REPLACE_COMMA_CHARS_PATTERN = "<|COMMA|>";
    private final String REPLACE_FORM_FEED_CHARS_PATTERN = "<|FEED|>";
    private final String REPLACE_NULL_CHARS_PATTERN = "<|NUL|>";

    /** 
     * Set when decrypting _encED2_ passwords, which are read without the
     * TIM key. 
     * */
    private boolean isJREIndependence = false;
    
    
    /**
     * Prefixes added to log messages to show which method logged them.
     */
    private final String PROCESS_CONFIG_FILE = "ProcessConfigFile() - ";
    private final String RE_WRITE_CONFIG_CONTEXT = "reWriteConfigContext() - ";
    private final String DECRYPT_LINE = "decryptLine() - ";
    private final String ENCRYPT_LINE = "encryptLine() - ";
    private final String CREATE_COLLECTOR_TEMP_FILE = "createCollectorTempFile() - ";

    /**
     * Logged by reWriteConfigContext when clearFile cannot empty the file.
     */
    private final String ERROR_WRITING_CONFIG_FILE_MSG = "Config File can not be encrypted. Check " +
            "the jacx.log file.";
    
    private static Logger log = Logger.getLogger(ConfigFileAction.class);
    
    /**
     * Matches only the "password" property.
     */
    public ConfigFileAction() {
        passwordTemplates = new String[1];
        passwordTemplates[0] = defaultPropertyName;
    }
    
    /**
     * Caller names are searched after "password"; a null or empty array gives the same
     * single-entry list as the no-argument constructor. Example: {"dbPass"} gives ["password",
     * "dbPass"].
     */
    public ConfigFileAction(String[] properties) {
        if (properties == null || properties.length == 0) {
            passwordTemplates = new String[1];
            passwordTemplates[0] = defaultPropertyName;
        } else {
            // One extra slot keeps index 0 for the default name.
            passwordTemplates = new String[properties.length + 1];
            passwordTemplates[0] = defaultPropertyName;
            
            for (int i = 0; i < properties.length; i++) {
                passwordTemplates[i + 1] = properties[i];
            }
        }       
    }

    /**
     * @param configFile
     * @return the processed config content, "" for .enc files, null on error
     */
    public String ProcessConfigFile(File configFile) {

        // Returns "" without touching a file whose path ends in .enc in any letter case, null when
        // reading or rewriting fails, and otherwise the decrypt-pass text with one NEW_LINE before
        // each line, so a two-line file yields "\nA\nB". The file on disk receives the
        // encrypt-pass output instead.
        logDebug(PROCESS_CONFIG_FILE + "ConfigFileAction file update: " + version);
        
        // The old value is kept so the finally block can put it back; the unlimited policy is set
        // because setKey builds 32-byte AES keys, which a limited policy refuses.
        String cryptoPolicy = Security.getProperty("crypto.policy");
        Security.setProperty("crypto.policy", "unlimited");
        
        // Return String object  
        String ConfigFileStr = "";
        
        try {
            logDebug(PROCESS_CONFIG_FILE + "System.getProperty(\"line.separator\") = " + 
                    System.getProperty("line.separator"));
            
        } catch (Exception e) {
            logDebug(PROCESS_CONFIG_FILE + "Error: " + e.getLocalizedMessage());
        }

        // Saved before the try so the finally block can restore it after an early return or an
        // exception.
        String fileEncoding = System.getProperty("file.encoding");
        logDebug(PROCESS_CONFIG_FILE + "Starting execution");
        try  {
            logDebug(PROCESS_CONFIG_FILE + "File Encoding is '"
                    + fileEncoding + "'.");
            logDebug(PROCESS_CONFIG_FILE + "System Encoding is '"
                    + (new InputStreamReader(System.in)).getEncoding() + "'."); 
            
            /**
             * If given file extension is .enc it is already processed. No need 
             * to re-process it.
             */
            if (configFile.getAbsolutePath().toLowerCase().endsWith(".enc")) {
                // Nothing is read or written here; the finally block still restores both
                // properties.
                return "";
            } else {
                
                // This is a JVM-wide property, visible to other threads until the finally block
                // resets it.
                System.setProperty("file.encoding", encoding);
                
                logDebug(PROCESS_CONFIG_FILE + "File Encoding reset to '" 
                         + System.getProperty("file.encoding") + "'.");                
                
                logDebug(PROCESS_CONFIG_FILE + "Processing the config file...");
                
                // Gets all file (config.file) lines
                
                String temp = "";
                // ISO-8859-1 maps every byte to one char, so text that is not changed is written
                // back as the same bytes.
                List<String> config_file_content_list = Files.readAllLines(configFile.toPath(),
                		StandardCharsets.ISO_8859_1);
                
                for (Iterator<String> iterator = config_file_content_list.iterator(); iterator.hasNext();) {
					
					temp = iterator.next();
					// Decrypt mode: tagged values become plaintext and untagged values are left as
					// they are.
					temp = checkingLine(temp, false);
					// Each line is prefixed rather than suffixed, which is why
					// reWriteConfigContext skips the first split element.
					ConfigFileStr = ConfigFileStr + NEW_LINE + temp;
				}
                
                // The second pass encrypts every matched value and replaces the file's contents;
                // false means the file could not be emptied or written.
                if(!(reWriteConfigContext(configFile, ConfigFileStr))) {
                    logDebug(PROCESS_CONFIG_FILE + "Ending execution");
                    return null;
                }
            }
        } 
        catch (Exception e) {
            logException(e, PROCESS_CONFIG_FILE);
            logDebug(PROCESS_CONFIG_FILE + "Ending execution");
            return null;
        }   
        finally {
            // Runs on every exit path, including the .enc return and the null returns.
            System.setProperty("file.encoding", fileEncoding);
            // If the policy property was unset beforehand, the unlimited value remains after the
            // call.
            if (cryptoPolicy != null) {
                Security.setProperty("crypto.policy", cryptoPolicy);            	
            }
            logDebug(PROCESS_CONFIG_FILE 
                    + "File Encoding has been set to '" 
                    + System.getProperty("file.encoding") + "'.");
        }
        
        logDebug(PROCESS_CONFIG_FILE + "Ending execution");
        // Holds plaintext passwords from the decrypt pass, not the encrypted text written to disk.
        return ConfigFileStr;
    }
    
    /**
     * Comment lines (first non-blank char '#') and lines without '=' come back unchanged. Each
     * name in passwordTemplates is tried in turn, each working on the result of the previous one.
     * On a multi-property line only the matching comma-separated pair is rewritten in place;
     * otherwise the whole line is handled as one pair.
     */
    private String checkingLine(String pLine, boolean isEncrypting) {
    	
    	if(pLine.trim().startsWith("#")) {
    		return pLine;
    	} else if (pLine.trim() != "" && pLine.contains("=")) {
    	    boolean isMultiPropLine = checkIfMultiPropertiesLine(pLine);
    	    
    	    String pswdPropName = "";
    		
    		for(int i = 0; i < passwordTemplates.length; i++) {
    			pswdPropName = passwordTemplates[i].toLowerCase();

    			if(isMultiPropLine) {
    			    String pswdPropValuePair = getPswdPropValuePair(pLine, pswdPropName);
    			    String processedPropPair = processPropertyPair(pswdPropValuePair, pswdPropName, isEncrypting);
    			    // When no pair matches, the pair is "" and processPropertyPair returns "", so
    			    // the line is left as it was; String.replace rewrites every identical copy of
    			    // the pair text.
    			    pLine = pLine.replace(pswdPropValuePair, processedPropPair);

    			} else {
    			    pLine = processPropertyPair(pLine, pswdPropName, isEncrypting);
    			}
    		}
    		
    		return pLine;
    	} else {
    		return pLine;
    	}
    }
    
    /**
     * True only if more than one '=' remains after quoted text and tagged values are erased.
     * Example: "user=a, password=b" gives true, while password="a=b" becomes password= and gives
     * false, as does a pair whose AES value ends in Base64 '=' padding.
     */
    private boolean checkIfMultiPropertiesLine(String pLine) {
    	
    	// A single '=' cannot hold more than one property, so the erasing is skipped.
    	if (countMatches(pLine, "=") == 1) {
			return false;
		}
    	
    	pLine = eraseAllValuesBetweenQuotes(pLine);
    		
		if(countMatches(pLine, "=") > 1) {
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * Erases tagged values of the first tag form found, or, when none is present, every quoted
     * segment, so '=' inside values is not counted. Single quotes are turned into double quotes
     * first so both quoting styles go through the same loop.
     */
    private String eraseAllValuesBetweenQuotes(String pLine) {
		
    	String quote = "\"";
    	
    	if(pLine.contains(ENCRYPTED_PASSWORD_TEMPLATE_START) 
    			&& pLine.contains(ENCRYPTED_PASSWORD_TEMPLATE_END)) {
    		pLine = passwordEraser(pLine, ENCRYPTED_PASSWORD_TEMPLATE_START, ENCRYPTED_PASSWORD_TEMPLATE_END);	
    	} else if(pLine.contains(ENCRYPTED_PASSWORD_TEMPLATE_START2) 
    			&& pLine.contains(ENCRYPTED_PASSWORD_TEMPLATE_END2)) {
    		pLine = passwordEraser(pLine, ENCRYPTED_PASSWORD_TEMPLATE_START2, ENCRYPTED_PASSWORD_TEMPLATE_END2);
    	} else if(pLine.contains(ENCRYPTED_PASSWORD_TEMPLATE_START3) 
    			&& pLine.contains(ENCRYPTED_PASSWORD_TEMPLATE_END3)) {
    		pLine = passwordEraser(pLine, ENCRYPTED_PASSWORD_TEMPLATE_START3, ENCRYPTED_PASSWORD_TEMPLATE_END3);
    	} else {
    		pLine	= pLine.replace("'", quote);
    		
    		// Each round removes the first quoted segment with its quotes; one unpaired quote left
    		// over ends the loop. Example: a="x=1" b='y' becomes a= b=.
    		while(countMatches(pLine, quote) > 1) {
    			pLine = pLine.replace(quote + substringBetween(pLine, quote, quote) + quote, "");
    		}
    	}
    	
		return pLine;
	}
    
    /**
     * Acts only when the text before the first '=' equals propName, ignoring case and surrounding
     * spaces. A tagged value is decrypted with the cipher its tag names and loses its tags, and an
     * untagged value is AES-encrypted and tagged when isEncrypting is true. Example: "password =
     * secret" in encrypt mode becomes "password = _encED3_" + Base64 + "_encEDend3_".
     */
    private String processPropertyPair(String pPair, String propName, boolean isEncrypting) {
	    	
	        String returnValue = pPair;
	        String passwordValue = "";
	        
	        /**
	         * The pair should start with (propName)= e.g.: password=value
	         */
	        if (!returnValue.isEmpty() 
	        		&& returnValue.substring(0, returnValue.indexOf("=")).trim().equalsIgnoreCase(propName)
	        		&& returnValue.contains("=")) {
	        	

	        	/**
	             * Close any opened encryption tag that has no closing tag.
	             */
	        	
	        	returnValue = addClosingTag(returnValue, ENCRYPTED_PASSWORD_TEMPLATE_START, ENCRYPTED_PASSWORD_TEMPLATE_END);
	        	// Appending a missing end tag makes the line contain the full tagged text that
	        	// passwordValueRpl is rebuilt into below, so the lastIndexOf match can find it.
	        	returnValue = addClosingTag(returnValue, ENCRYPTED_PASSWORD_TEMPLATE_START2, ENCRYPTED_PASSWORD_TEMPLATE_END2);
	        	returnValue = addClosingTag(returnValue, ENCRYPTED_PASSWORD_TEMPLATE_START3, ENCRYPTED_PASSWORD_TEMPLATE_END3);
	
	            // Gets all coded line
	            passwordValue = getPasswordValue(returnValue);
	            // Captured before marker substitution and decryption, since the text to find in
	            // the line is the raw stored value.
	            String passwordValueRpl = passwordValue;
	
	            if (returnValue.contains(ENCRYPTED_PASSWORD_TEMPLATE_START)
	                    || returnValue.contains(ENCRYPTED_PASSWORD_TEMPLATE_START2)
	                    || returnValue.contains(ENCRYPTED_PASSWORD_TEMPLATE_START3)) {
	                // Undoes the marker substitution done when the value was written, restoring
	                // newline, comma, form-feed or NUL chars in the ciphertext.
	                passwordValue = replacePatternsToNewLineChars(passwordValue);
	                if (returnValue.contains(ENCRYPTED_PASSWORD_TEMPLATE_START)) {
	                    // Set just before decryptBlowfishLine reads it; the _encED2_ branch below
	                    // sets it to true.
	                    isJREIndependence = false;
	                    passwordValue = decryptBlowfishLine(passwordValue);
	                    // Rebuilt with its tags so the whole tagged value, tags included, is
	                    // replaced by the plaintext.
	                    passwordValueRpl = ENCRYPTED_PASSWORD_TEMPLATE_START
	                            + passwordValueRpl + ENCRYPTED_PASSWORD_TEMPLATE_END;
	                } else if (returnValue.contains(ENCRYPTED_PASSWORD_TEMPLATE_START2)) {
	                    isJREIndependence = true;
	                    /** 
	                     * isJREIndependence flag is activated and 
	                     * decryptBlowfishLine() is used.
	                     */
	                    passwordValue = decryptBlowfishLine(passwordValue);
	                    passwordValueRpl = ENCRYPTED_PASSWORD_TEMPLATE_START2
	                            + passwordValueRpl + ENCRYPTED_PASSWORD_TEMPLATE_END2;
	                } else if (returnValue.contains(ENCRYPTED_PASSWORD_TEMPLATE_START3)) {
	                    // The AES key is itself the result of decrypting commonSecretKey with
	                    // preSecretKey as key, computed again on each call.
	                    passwordValue = decryptAESLine(passwordValue,
	                            decryptAESLine(new String(commonSecretKey),
	                                    new String(preSecretKey)));
	                    passwordValueRpl = ENCRYPTED_PASSWORD_TEMPLATE_START3
	                    		+ passwordValueRpl + ENCRYPTED_PASSWORD_TEMPLATE_END3;
	                } 
	            } else if (isEncrypting) {
	                // Only untagged values reach this branch; in decrypt mode an untagged value is
	                // kept as it is.
	                String encrypted = encryptAESLine(passwordValue,
	                                decryptAESLine(new String(commonSecretKey),
	                                        new String(preSecretKey)));
	                // encryptAESLine returns null on failure, and then the plaintext value stays
	                // in the line.
	                if (encrypted != null) {
	                    passwordValue = ENCRYPTED_PASSWORD_TEMPLATE_START3
	                            + encrypted + ENCRYPTED_PASSWORD_TEMPLATE_END3;
	                    // Base64 text and the tags contain none of the replaced characters, so for
	                    // this value the call changes nothing.
	                    passwordValue = replaceNewLineCharsToPatterns(passwordValue);
	                }
	            } 
	            // The last occurrence is the value, so a key with the same text, as in
	            // password=password, is not touched.
	            int index = returnValue.lastIndexOf(passwordValueRpl);
	            if (index > -1) {
	                String temp = returnValue.substring(index);
	                returnValue = returnValue.substring(0, index);
	                // replace runs only on the tail from the match onward, keeping everything
	                // before it as it was.
	                temp = temp.replace(passwordValueRpl, passwordValue);
	                returnValue += temp;
	            }
	        } 
		
    	return returnValue;
    }
    
    //this decrypt method is only for AES encoding.
    private String decryptAESLine(String strToDecrypt, String decryptKey) {
	    // Base64-decodes the input, decrypts it with AES/ECB and PKCS5 padding under the key from
	    // setKey, and reads the result as UTF-8. Any failure, such as bad Base64 or a wrong key,
	    // is printed to standard output and gives null.
	    try {
	        SecretKeySpec secretKey;
	        Cipher cipher = null;
	        secretKey = setKey(decryptKey);
	        cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
	        cipher.init(Cipher.DECRYPT_MODE, secretKey);
	
	        return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)), StandardCharsets.UTF_8);
	    } catch (Exception e) {
	        System.out.println("Error while decrypting: " + e.toString());
	    }
	
	    return null;
    }

    // this encrypt method is only for AES encoding.
    private String encryptAESLine(String strToEncrypt, String encryptedKey) {
	    // Mirror of decryptAESLine: the UTF-8 bytes are encrypted under the setKey key and
	    // returned as Base64, or null after the error is printed.
	    try {
	        SecretKeySpec secretKey;
	        Cipher cipher = null;
	        secretKey = setKey(encryptedKey);
	        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
	
	        return Base64.getEncoder()
	                .encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
	    } catch (Exception e) {
	        System.out.println("Error while encrypting: " + e.toString());
	    }
	
	    return null;
	}
	
	/**
	 * Hashes the UTF-8 bytes of myKey with SHA-1, which yields 20 bytes, and pads the digest to 32
	 * bytes for a 256-bit AES key; returns null if SHA-1 or UTF-8 is unavailable.
	 */
	private SecretKeySpec setKey(String myKey) {
	    MessageDigest sha = null;
	    SecretKeySpec secretKey = null;
	    try {
	        byte[] key = myKey.getBytes("UTF-8");
	        sha = MessageDigest.getInstance("SHA-1");
	        key = sha.digest(key);
	        // Arrays.copyOf fills bytes 20 to 31 with zeros.
	        key = Arrays.copyOf(key, 32);
	        secretKey = new SecretKeySpec(key, "AES");
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    return secretKey;
	}

	/**
	 * On a line with commas, returns the first comma-separated token whose key equals
	 * pswdPropName, trimmed, or "" if none matches. Without commas but with several '=', returns
	 * everything after the first '=', so "a=password=x" gives "password=x". Any other line gives
	 * "".
	 */
	private String getPswdPropValuePair(String multiLine, String pswdPropName) {
		
		String pswdValue = "";
		
		if (multiLine.contains(",")) {
	    
			// Splits on every comma; values written by this class hold commas only as <|COMMA|>
			// markers, so an encrypted value stays in one token.
			StringTokenizer pairs = new StringTokenizer(multiLine, ",");
	
			String temp = "";
			
	    	while (pairs.hasMoreTokens()) {
	    		temp = pairs.nextToken();
	    		
	    		if(temp.contains("=") && temp.substring(0, temp.indexOf("=")).trim().equalsIgnoreCase(pswdPropName)) {
	    			
	    			pswdValue = temp;
	    			
	    			return pswdValue.trim();
	    		}
	    	}
	    	
		} else if (countMatches(multiLine, "=") > 1) {
			pswdValue = multiLine.substring(multiLine.indexOf("=") + 1, multiLine.length());
		}
		
		return pswdValue.trim();
	} 
	  
    /**
     * Swaps NEW_LINE, carriage return, comma and form feed for their markers, then rebuilds the
     * string char by char, turning each NUL into <|NUL|>. The result can be split on lines and
     * commas without breaking the value, and replacePatternsToNewLineChars reverses it.
     */
    private String replaceNewLineCharsToPatterns(String passwordValue) {
	    if (passwordValue.contains(NEW_LINE)) {
	        passwordValue = passwordValue.replace(NEW_LINE,
	                REPLACE_NEWLINE_CHARS_PATTERN);
	    }
	    if (passwordValue.contains(CARRIAGE_RETURN)) {
	        passwordValue = passwordValue.replace(CARRIAGE_RETURN,
	                REPLACE_CARRIAGE_RETURN_CHARS_PATTERN);
	    }
	    if (passwordValue.contains(COMMA)) {
	        passwordValue = passwordValue.replace(COMMA,
	                REPLACE_COMMA_CHARS_PATTERN);
	    }
	    if (passwordValue.contains(FORM_FEED)) {
	        passwordValue = passwordValue.replace(FORM_FEED,
	                REPLACE_FORM_FEED_CHARS_PATTERN);
	    }
	    String passwordValueCopy = "";
	    for (int i = 0; i < passwordValue.length(); i++) {
	        char c = passwordValue.charAt(i);
	        if (c == 0) {
	            passwordValueCopy += REPLACE_NULL_CHARS_PATTERN;
	            
	        } else {
	            passwordValueCopy += c;
	        }           
	    }
	
	    // passwordValueCopy is empty only when passwordValue is empty, and then the original is
	    // returned.
	    if (passwordValueCopy != "") {
	        passwordValue = passwordValueCopy;
	    }
	    return passwordValue;
	}

	/**
	 * Reverses the substitution; any literal marker text in a value is also turned into its
	 * character.
	 */
	private String replacePatternsToNewLineChars(String passwordValue) {
	    if (passwordValue.contains(REPLACE_NEWLINE_CHARS_PATTERN)) {
	        passwordValue = passwordValue.replace(
	                REPLACE_NEWLINE_CHARS_PATTERN, NEW_LINE);
	    }
	    if (passwordValue.contains(REPLACE_CARRIAGE_RETURN_CHARS_PATTERN)) {
	        passwordValue = passwordValue.replace(
	                REPLACE_CARRIAGE_RETURN_CHARS_PATTERN, CARRIAGE_RETURN);
	    }
	    if (passwordValue.contains(REPLACE_COMMA_CHARS_PATTERN)) {
	        passwordValue = passwordValue.replace(
	                REPLACE_COMMA_CHARS_PATTERN, COMMA);
	    }
	    if (passwordValue.contains(REPLACE_FORM_FEED_CHARS_PATTERN)) {
	        passwordValue = passwordValue.replace(
	                REPLACE_FORM_FEED_CHARS_PATTERN, FORM_FEED);
	    }
	
	    if (passwordValue.contains(REPLACE_NULL_CHARS_PATTERN)) {
	        passwordValue = passwordValue.replace(
	                REPLACE_NULL_CHARS_PATTERN, "\0");
	    }
	
	    return passwordValue;
	}
    
    /**
     * @param eLine
     * @return returns decode line, or null when it can not be decrypted
     */
    private String decryptBlowfishLine(String eLine) {
        // Turns the value into ISO-8859-1 bytes, reads them through a Blowfish input stream and
        // rebuilds a string one byte per char; returns null if any step fails. The keyless or
        // key-based stream is chosen from isJREIndependence, which the caller must set first.
        InputStream is = null;
        InputStream bfis = null;
        
        // Return string object  
        int c = -1;
        String returnValue = "";

        try {
        	is = new ByteArrayInputStream(eLine.getBytes(encoding));
            
            if (isJREIndependence) {
                bfis = new BFInputStream(is);
            } else {
                bfis = new BFInputStream(key.getKey(), is);
            }
            
            while ((c = bfis.read()) != -1) {
                // Each byte 0 to 255 becomes the char with the same code, so bytes round-trip
                // unchanged.
                returnValue += (char) c;
            }
        } catch (Exception e) {
            logException(e, DECRYPT_LINE);
            returnValue = null;
        } finally {
            try {
                if (bfis != null) 
                    bfis.close();
                if (is != null) 
                    is.close();
            } catch (Exception e) {
                logException(e, DECRYPT_LINE);
            }
        }
        
        // Removes every platform line separator, such as the one Files.write in encryptLine adds
        // after the value before it is encrypted.
        return returnValue == null ? null : returnValue.replace(System.lineSeparator(), "");
    }
    
    /**
     * @param eLine
     * @return returns encode line
     */  
    private String encryptLine(String eLine) {
        
        // Return string object 
        BFOutputStream bfos = null;
        // Encrypts a value with the keyless Blowfish output stream by writing it to one temp file
        // and streaming that file through the cipher into a second. If the encrypted file cannot
        // be read back, the unencrypted input is returned.
        int c = -1;
        String returnValue = eLine;
        
        /**
         * The value is encrypted through temporary files.
         */
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        BufferedReader br = null;
        BufferedWriter bw = null;
        
        File tempFileDecr = null; //decrypted value to be encrypted
        File tempFileEnc = null; //encrypted value
        
        try {
            // Creating temp files for the plain and the encrypted value.
            tempFileDecr = createCollectorTempFile("tempFile_decr", ".tmp");
            // deleteOnExit is a backstop; the finally block below deletes both files once the
            // value is read back.
            tempFileDecr.deleteOnExit();
            tempFileEnc = createCollectorTempFile("tempFile_enc", ".tmp");
            tempFileEnc.deleteOnExit();

            // Files.write adds a line separator after the value, so the ciphertext includes it;
            // APPEND without CREATE works because createTempFile already made the file.
            Files.write(tempFileDecr.toPath(), Arrays.asList(eLine), 
            		StandardCharsets.ISO_8859_1, StandardOpenOption.APPEND);
            
            fis = new FileInputStream(tempFileDecr);
            fos = new FileOutputStream(tempFileEnc);

            br = new BufferedReader(new InputStreamReader(fis, encoding));
            bfos = new BFOutputStream(fos);
            // Writing through ISO-8859-1 sends each char of the value into the cipher as one byte.
            bw = new BufferedWriter(new OutputStreamWriter(bfos, encoding));

            while ((c = br.read()) != -1) {
                bw.write(c);
            }
        } catch (Exception e) {
            logException(e, ENCRYPT_LINE);
        }finally {
            try {
                if (br != null) 
                    br.close();
                // Closing bw flushes the writer into the cipher stream and closes it, which must
                // finish before tempFileEnc is read below.
                if (bw != null)
                    bw.close();
            } catch (Exception e) {
                logException(e, ENCRYPT_LINE);
            }
        }

        try {
            // Read as ISO-8859-1 so each ciphertext byte becomes one char, the form
            // decryptBlowfishLine turns back into bytes.
            returnValue = new String(Files.readAllBytes(tempFileEnc.toPath()),
            		StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            logException(e, ENCRYPT_LINE);
        } finally {

            if (tempFileDecr.exists()) {
                tempFileDecr.delete();
            }

            if (tempFileEnc.exists()) {
                tempFileEnc.delete();
            }
        }

        return returnValue;
    }
    
    /**
     * @param gName
     * @param gExt
     * @return a new temp file, or null on error
     */
    private File createCollectorTempFile(String gName, String gExt) {

        // Creates the file in a "scripts" directory under the working directory when that exists,
        // otherwise in the default temp directory; logs and returns null if creation fails.
        File returnTmpFile = null;
        
        String SFS = System.getProperty("file.separator");
        String USER_DIR = System.getProperty("user.dir");
        
        try {

            if (new File(USER_DIR + SFS + "scripts").exists()) {
                
                /* Create tmp file under the scripts dir, not the user.dir */
                returnTmpFile = File.createTempFile(gName, gExt, new File(
                        USER_DIR + SFS + "scripts"));                
            } else {
                returnTmpFile = File.createTempFile(gName, gExt);
            }
            
        } catch (IOException ioe) {
            logException(ioe, CREATE_COLLECTOR_TEMP_FILE);
        }
        
        return returnTmpFile;
    }
    
    /**
     * @param eLine
     * @return the value after the first '=' without encryption tags
     */
    private String getPasswordValue(String eLine) {
        
        // Takes the text after the first '=', trims it and strips every start and end tag of all
        // three forms, so "password = _encED3_abc_encEDend3_" gives "abc". Without '=' the whole
        // trimmed text is used.
        String returnValue = eLine;
        
        if (eLine.contains("=")) {
            returnValue = eLine.substring(eLine.indexOf("=") + 1).trim();
                        
        }
        returnValue = returnValue.trim();
        
        returnValue = tagEraser(returnValue, ENCRYPTED_PASSWORD_TEMPLATE_START, ENCRYPTED_PASSWORD_TEMPLATE_END);
        returnValue = tagEraser(returnValue, ENCRYPTED_PASSWORD_TEMPLATE_START2, ENCRYPTED_PASSWORD_TEMPLATE_END2);
        returnValue = tagEraser(returnValue, ENCRYPTED_PASSWORD_TEMPLATE_START3, ENCRYPTED_PASSWORD_TEMPLATE_END3);
        
        return returnValue;
    }
    
    /**
     * @param configFile
     * @param rConfigContext
     */
    private boolean reWriteConfigContext(File configFile, String rConfigContext) {
        // Re-write the file
        
        try {
            // The file is truncated first, then each line goes through checkingLine in encrypt
            // mode and is appended with its own platform line separator. If clearFile fails
            // nothing is written and false is returned; an IOException midway leaves only the
            // lines written so far.
            if(clearFile(configFile.getAbsolutePath())) {
                // the content starts with a new line; blank lines are kept
                String[] lines = rConfigContext.split(NEW_LINE, -1);
                
                String temp = "";
                
                // Starts at 1 because the joined content begins with NEW_LINE, making element 0
                // empty; the -1 limit keeps trailing empty lines.
                for (int i = 1; i < lines.length; i++) {
                    temp = lines[i];
                    
                    temp = checkingLine(temp, true);
                    
                    Files.write(configFile.toPath(), Arrays.asList(temp),
                    		StandardCharsets.ISO_8859_1, StandardOpenOption.APPEND);
                }               

                return true;
            } else {
                logException(new Exception(ERROR_WRITING_CONFIG_FILE_MSG),
                        RE_WRITE_CONFIG_CONTEXT);
                
                return false;
            }
        } catch (IOException ioe) {
            logException(ioe, RE_WRITE_CONFIG_CONTEXT);
            
            return false;
        }
    }

    
    /**
     * @param fileLocation
     * @return true if the file was emptied
     */
    public boolean clearFile(String fileLocation) {
        
        // A FileWriter opened without append truncates the file to zero length, and writing ""
        // adds nothing. Returns false if the file cannot be opened, written or closed.
        BufferedWriter bw = null;
        boolean cleared = true;
        
        try {
            bw = new BufferedWriter(new FileWriter(fileLocation));
            bw.write("");
            bw.flush();
            bw.close();
            
        } catch (IOException ioe) {
            logException(ioe, "clearFile() - ");
            
            cleared = false;
            
        } finally {
            try {
                if (bw != null) {
                    // Closing an already closed writer does nothing; this covers the path where an
                    // exception skipped the first close.
                    bw.close();
                }
                
            } catch (Exception e) {
                logException(e, "clearFile() - ");

                return false;
            }
        }
        
        return cleared;
    }
    
    /**
     * @param aMessage
     */
    private void logDebug(String aMessage) {
        
        // Skips the debug call when that level is off, though callers still build the message.
        if (log.isDebugEnabled()) {
            log.debug(aMessage);
        }
    }
    
    /**
     * 
     * @param anException
     * @param aMethodName
     */
    private void logException(Exception anException, String aMethodName){
        // Writes the full stack trace, prefixed by the method tag, as one error message.
        if (log.isEnabledFor(Priority.ERROR)){
           StringWriter sw = new StringWriter(); 
           PrintWriter pw = null;
           try {
             pw = new PrintWriter(sw);
             anException.printStackTrace(pw);
             log.error(aMethodName + sw.toString()); 
             pw.close();
           } catch (Exception e) {
            log.error("logException() - Exception, check the jacx.log file.");  
           }
        }       
    }
    
    /**
     * Returns the text between the first open and the next close after it, or null when either is
     * missing or an argument is null. Example: ("a\"bc\"d", "\"", "\"") gives "bc".
     */
    public String substringBetween(String str, String open, String close) {
        
        String returnStr = null;
        
        if (str != null && open != null && close != null) {
            
            int start = str.indexOf(open);
            
            if (start != -1) {
                int end = str.indexOf(close, start + open.length());
                
                if (end != -1) {
                    
                    returnStr = str.substring(start + open.length(), end);
                }
            }
        }
        
        return returnStr;
    }
    
    /**
     * Counts non-overlapping matches by jumping past each one, so ("a===b", "==") gives 1. An
     * empty string or empty sub gives 0, which also prevents an endless loop, since an empty sub
     * would match at the same index forever.
     */
    public int countMatches(String str, String sub) {
        if (str.isEmpty() || sub.isEmpty()) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while ((idx = str.indexOf(sub, idx)) != -1) {
            count++;
            idx += sub.length();
        }
        return count;
    }

    /**
     * Removes each start tag with its enclosed text and end tag until no complete pair remains; a
     * start tag with no end tag after it stays.
     */
    private String passwordEraser(String pLine, String startLine, String endLine) {
		while(substringBetween(pLine, startLine, endLine) != null) {
			pLine = pLine.replace(startLine + substringBetween(pLine, startLine, endLine) + endLine, "");
		}
		
		return pLine;
	}
    
    /**
     * Appends the end tag only when the start tag is present and no end tag appears anywhere.
     */
    private String addClosingTag(String returnValue, String startLine, String endLine) {
		if (returnValue.contains(startLine) && !returnValue.contains(endLine)) {
	        returnValue += endLine;
	    } 
		
		return returnValue;
	}
    
    /**
     * Removes the tag strings themselves and keeps the text between them.
     */
    private String tagEraser(String returnValue, String startLine, String endLine) {
		if (returnValue.contains(startLine) || returnValue.contains(endLine)) {
            returnValue = returnValue.replace(startLine, "");            
            returnValue = returnValue.replace(endLine, "");        
        }
		
		return returnValue;
	}
}
