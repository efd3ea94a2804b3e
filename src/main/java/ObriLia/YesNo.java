/*
 * A two-valued flag with the constants YES and NO.
 */
package ObriLia;

enum YesNo
{
	YES,
	NO;
}
