/*
 * Holds a username, password and user type as public fields filled by its constructor.
 */
package th.zenbeno.loginsdk;

public class RememberObject {
	
	public String strUsername;
	public String strPassword;
	public String strUserType;
	
	public RememberObject(String username, String password, String usertype) {
		
		this.strUsername = username;
		this.strPassword = password;
		this.strUserType = usertype;
	}
}
