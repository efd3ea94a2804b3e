package ObriLia;

/**
 * Holds a privileges and settings pair.
 */
class Pair
{
	public BasePrivileges first;
	public Settings second;
}
