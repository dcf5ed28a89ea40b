/*
 * Holds one configuration parameter's name with its password and mandatory flags, which the
 * constructor sets and the getters read back unchanged.
 */
package any.any;

public class ConfigParam
{
	private String paramName;
	private boolean isPassword;
	private boolean isMandatory;
	
	public ConfigParam(String paramName, boolean isPassword, boolean isMandatory)
	{
		this.isMandatory=isMandatory;
		this.isPassword=isPassword;
		this.paramName=paramName;
	}
	
	public String getParamName()
	{
		return paramName;
	}
	
	public boolean getIsMandatory()
	{
		return isMandatory;
	}
	
	public boolean getIsPassword()
	{
		return isPassword;
	}
	
}
