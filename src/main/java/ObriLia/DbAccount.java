/*
 * Keeps an in-memory list of per-user privilege entries for one account, seeded with an entry
 * named "admin". The grant methods look up an entry by name and append a new host entry for the
 * default host when none exists, then set privileges to YES. In a bitmask grant a single bit can
 * set two privileges. The checks use the same lookup and answer false for unknown users. copy()
 * and clone() build a new account that holds clones of every entry and the same database type.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

final class DbAccount extends AccountBase
{

    // Privilege bits: 0x1 insert, 0x2 update, 0x4 delete, 0x8 select, 0x10 show.

    public static final int PRIV_NONE = 0x0;
    public static final int PRIV_INSERT = 0x1;
    public static final int PRIV_UPDATE = 0x2;
    public static final int PRIV_DELETE = 0x4;
    public static final int PRIV_SELECT = 0x8;
    public static final int PRIV_SHOW = 0x10;

    /**
     * Grants the create and create-user privileges.
     */
    public static final int PRIV_CREATE = 0x20;

    /**
     * Grants the drop privilege.
     */
    public static final int PRIV_DROP = 0x40;

    /**
     * Grants the grant privilege.
     */
    public static final int PRIV_GRANT = 0x80;

    /**
     * All privilege bits.
     */
    public static final int PRIV_ALL = 0xff;

    /**
     * Kept separately from the base class's own fields; copy() passes it back into the
     * constructor.
     */
    public final String userName;

    /**
     * Added to grants by the constructor, so a lookup for "admin" succeeds on a new account before
     * any grant.
     */
    private final UserIdentity adminEntry = new UserIdentity("admin");

    /**
     * An ordered list searched linearly. Both grant methods call findEntry before adding, so a
     * name gains a second entry only if areEqual fails to match it.
     */
    private final List<PrivilegeEntry> grants;

    /**
     * Defaults to MySQL, and copy() carries it over.
     */
    private DbType dbType = DbType.MySQL;

    public DbAccount(final String a_userName, final String a_host, final String a_password)
    {
        super(a_userName, a_host, a_password);

        this.userName = a_userName;

        grants = new ArrayList();
        grants.add(adminEntry);
    }

    /**
     * Compares each entry's name with PlatformUtils.areEqual and returns the first match, or null
     * when no entry has that name.
     */
    private PrivilegeEntry findEntry(final String a_userName)
    {
        PrivilegeEntry found = null;

        for (int i = 0; i < grants.size(); ++i)
        {
            final PrivilegeEntry candidate = grants.get(i);
            if (PlatformUtils.areEqual(candidate.getName(), a_userName))
            {
                found = candidate;
                break;
            }
        }

        return found;
    }

    public DbType getDbType()
    {
        return dbType;
    }

    public void setDbType(final DbType a_type)
    {
        dbType = a_type;
    }

    @Override
    public void grantBits(final String a_userName, final int a_user)
            throws Exception
    {
        // An unknown user gets a new HostPrivilegeEntry bound to getDefaultHost(), appended before
        // any bits are applied, so even a mask of 0 creates the entry.
        PrivilegeEntry entry
                = findEntry(a_userName);

        if (null == entry)
        {
            entry = new HostPrivilegeEntry(getDefaultHost(),
                    a_userName);

            grants.add(entry);
        }

        // Each bit is tested on its own, so a combined mask grants every privilege it names. For
        // example, 0x21 is 0x20 | 0x1 and sets Create_priv, Create_user_priv and Insert_priv. Bits
        // above 0x80 match no test and are ignored.
        if ((PRIV_CREATE & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Create_priv, YesNo.YES);
            entry.setPrivilege(Privilege.Create_user_priv, YesNo.YES);
        }
        if ((PRIV_DROP & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Drop_priv, YesNo.YES);
        }
        if ((PRIV_GRANT & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Grant_priv, YesNo.YES);
        }
        if ((PRIV_INSERT & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Insert_priv, YesNo.YES);
        }
        if ((PRIV_UPDATE & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Update_priv, YesNo.YES);
        }
        if ((PRIV_DELETE & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Delete_priv, YesNo.YES);
        }
        if ((PRIV_SELECT & a_user) > 0)
        {
            // Select also grants Execute.
            entry.setPrivilege(Privilege.Select_priv, YesNo.YES);
            entry.setPrivilege(Privilege.Execute_priv, YesNo.YES);
        }
        // The show bit sets both the database and the view show privileges.
        if ((PRIV_SHOW & a_user) > 0)
        {
            entry.setPrivilege(Privilege.Show_db_priv, YesNo.YES);
            entry.setPrivilege(Privilege.Show_view_priv, YesNo.YES);
        }
    }

    @Override
    public void grant(String a_userName, Privilege a_privilege)
            throws Exception
    {
        // Follows the same creation rule as grantBits, with the default host and the entry
        // appended.
        PrivilegeEntry entry = findEntry(a_userName);
        if (null == entry)
        {
            entry = new HostPrivilegeEntry(getDefaultHost(), a_userName);
            grants.add(entry);
        }

        entry.setPrivilege(a_privilege, YesNo.YES);
    }

    @Override
    public boolean hasBits(final String a_userName, final int a_user)
            throws Exception
    {
        final PrivilegeEntry entry
                = findEntry(a_userName);

        if (null == entry)
        {
            return false;
        }

        // Only an exact single-bit value is matched. A combined mask such as 0x9, or PRIV_ALL,
        // falls through with NO and returns false. The create and show bits check only Create_priv
        // and Show_db_priv, even though granting them also set a second privilege.
        YesNo value = YesNo.NO;
        if (PRIV_INSERT == a_user)
        {
            value = entry.getPrivilege(Privilege.Insert_priv);
        } else if (PRIV_UPDATE == a_user)
        {
            value = entry.getPrivilege(Privilege.Update_priv);
        } else if (PRIV_DELETE == a_user)
        {
            value = entry.getPrivilege(Privilege.Delete_priv);
        } else if (PRIV_SELECT == a_user)
        {
            value = entry.getPrivilege(Privilege.Select_priv);
        } else if (PRIV_SHOW == a_user)
        {
            value = entry.getPrivilege(Privilege.Show_db_priv);
        } else if (PRIV_CREATE == a_user)
        {
            value = entry.getPrivilege(Privilege.Create_priv);
        } else if (PRIV_DROP == a_user)
        {
            value = entry.getPrivilege(Privilege.Drop_priv);
        } else if (PRIV_GRANT == a_user)
        {
            value = entry.getPrivilege(Privilege.Grant_priv);
        }

        return YesNo.YES == value;
    }

    @Override
    public boolean has(final String a_userName, final Privilege a_privilege)
            throws Exception
    {
        final PrivilegeEntry entry
                = findEntry(a_userName);

        if (null == entry)
        {
            return false;
        }

        // An entry with All_priv set to YES answers true for any privilege asked about.
        if (YesNo.YES == entry.getPrivilege(Privilege.All_priv))
        {
            return true;
        }

        return entry.getPrivilege(a_privilege) == YesNo.YES;
    }

    @Override
    public String[] getEntryNames()
    {
        // Names come out in list order, so "admin" comes first on an account built by the
        // constructor.
        final ArrayList names = new ArrayList();
        for (final PrivilegeEntry entry : grants)
        {
            names.add(entry.getName());
        }

        return (String[]) names.toArray(new String[0]);
    }

    /**
     * The new account's own "admin" entry from the constructor is dropped, and every source entry,
     * including the source's admin entry, is cloned in its place, in the source's order.
     */
    public DbAccount copy()
    {
        final DbAccount account = new DbAccount(userName,
                getHost(), getPassword());
        // Removes the admin entry that the constructor just added, so the copy holds only the
        // source's entries.
        account.grants.clear();
        account.dbType = dbType;

        for (final PrivilegeEntry entry : grants)
        {
            account.grants.add((PrivilegeEntry) entry.clone());
        }

        return account;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Delegates to copy(), so this method itself never throws CloneNotSupportedException.
        return copy();
    }
}
