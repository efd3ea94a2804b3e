package ObriLia;

/**
 * The kind of database an account belongs to.
 */
enum DbType {
  /**
   * This is the only kind listed.
   */
  MySQL
}
