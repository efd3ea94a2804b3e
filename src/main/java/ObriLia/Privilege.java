package ObriLia;

/**
 * The privileges an account entry can hold, named as MySQL's grant tables name them.
 */
enum Privilege {
  /**
   * The constant names keep the grant tables' spelling, underscores and case included.
   */
  All_priv, Select_priv, Insert_priv, Update_priv, Delete_priv, Create_priv, Drop_priv, Grant_priv,
  Execute_priv, Create_user_priv, Show_db_priv, Show_view_priv
}
