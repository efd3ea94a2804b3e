/*
 * Checks DbAccount's per-object grants and copy. Bits granted on one object are found only there,
 * a Privilege can be checked against those bits, and a copy is changed without touching the
 * original.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DbAccountTest {
  @Test
  void grantsAreKeptAndCheckedPerObject() throws Exception {
    DbAccount account = new DbAccount("bob", "localhost", "secret");
    account.grantBits("sales.orders", DbAccount.PRIV_SELECT);
    assertTrue(account.hasBits("sales.orders", DbAccount.PRIV_SELECT));
    // Per these asserts, PRIV_SELECT alone also satisfies a check for Execute_priv.
    assertTrue(account.has("sales.orders", Privilege.Execute_priv));
    assertFalse(account.hasBits("sales.orders", DbAccount.PRIV_UPDATE));
    assertFalse(account.hasBits("sales.items", DbAccount.PRIV_SELECT));
    // The names include "admin" though only sales.orders was granted, so a new account already
    // holds an admin entry.
    assertArrayEquals(new String[] {"admin", "sales.orders"}, account.getEntryNames());

    DbAccount copy = account.copy();
    // All_priv granted on the copy leaves the original without Drop_priv, so the two do not share
    // their grants.
    copy.grant("sales.orders", Privilege.All_priv);
    assertTrue(copy.has("sales.orders", Privilege.Drop_priv));
    assertFalse(account.has("sales.orders", Privilege.Drop_priv));
  }

  @Test
  void showGrantedIsHeldAndACopyHoldsTheAdminGrants() throws Exception {
    DbAccount account = new DbAccount("bob", "localhost", "secret");
    account.grantBits("sales.orders", DbAccount.PRIV_SHOW);
    assertTrue(account.hasBits("sales.orders", DbAccount.PRIV_SHOW));
    account.grantBits("admin", DbAccount.PRIV_SELECT);
    // A copy keeps the grants on the admin entry too.
    assertTrue(account.copy().hasBits("admin", DbAccount.PRIV_SELECT));
  }
}
