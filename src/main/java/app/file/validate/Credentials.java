/*
 * Groups user, password and domain strings; only user starts out null.
 */
package app.file.validate;

/*
 * Credentials container.
 *
 */
public class Credentials
{
    public String	user    = null;
    public String	password= "";
    public String	domain  = "";
} // Credentials
