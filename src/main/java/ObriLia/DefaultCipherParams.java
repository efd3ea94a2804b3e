/*
 * Supplies cipher parameters preset through init(16, 3, false), with version 3.
 */
package ObriLia;

class DefaultCipherParams extends CipherParams
{
  public DefaultCipherParams()
  {
    init(16, 3, false);
    super.version = 3;
  }
}
