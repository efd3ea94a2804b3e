/*
 * Maps a parameter name and its value to a resolved string.
 */
package ObriLia;

public interface Resolver
{
	public String resolve(String parameter, String value);
}
