/*
 * Returns one shared String for each distinct character run of a StringBuilder, so a repeated run
 * gets back the String made the first time. A seeded hash picks a bucket in a chained table whose
 * size is a power of two. Stored hashes filter the candidates before a character-by-character
 * compare, and on a miss the run is copied and inserted.
 */
package ObriLia;

class StringInterner
{
  public
  StringInterner()
  {
    // mask is the bucket count minus one, so x & mask picks a bucket; it stays of the form 2^n - 1
    // across resizes.
    mask = 31;
    buckets = new StringInterner.Entry[mask+1];
    seed = (int)PlatformUtils.nextSeed();
  }

  public String
  intern(StringBuilder sb, int s, int e)
  {
    int    k, x;
    int    len = e - s;

    // Empty or reversed ranges return the empty literal without touching the table.
    if (len <= 0)
        return "";

    for (x = seed + len, k = s; k < e; k++)
      x += x << 7 ^ sb.charAt(k);

    // spread the high bits into the low ones used for the bucket index
    x -= x >> 17;
    x -= x >> 11;
    x -= x >> 5;

    for (Entry safe = buckets[x & mask]; safe != null; safe = safe.next)
    {
      if (safe.hash != x)
        continue;

      if (regionEquals(safe.value, sb, s, e))
        return safe.value;
    }

    return insert(sb.substring(s, e), x);
  }

  private String
  insert(String safe, int x)
  {
    Entry bucket = buckets[x & mask];

    bucket = new Entry(safe, x, bucket);
    buckets[x & mask] = bucket;

    // Grows once the entry count reaches the bucket count: with mask 31, the 32nd insert sees
    // count 31 and the table grows to 64 buckets.
    if (count++ == mask)
      resize();

    return safe;
  }

  private void
  resize()
  {
    int k, nb, newmask = (mask << 1) + 1;
    Entry[] newbuckets = new StringInterner.Entry[newmask + 1];
    Entry[] oldbuckets = buckets;

    for (k = 0; k < oldbuckets.length; k++)
    {
      for (Entry bucket = oldbuckets[k]; bucket != null;)
      {
        Entry next = bucket;

        // Each entry's stored full hash lets it move to its new bucket without hashing the string
        // again.
        nb = bucket.hash & newmask;
        next = bucket.next;
        bucket.next = newbuckets[nb];
        newbuckets[nb] = bucket;
        bucket = next;
      }
    }

    buckets = newbuckets;
    mask = newmask;
  }

  public static boolean
  regionEquals(String safe, StringBuilder sb, int off, int end)
  {
    int i, l = end - off;

    if (l != safe.length())
      return false;

    for (i = 0; i < l; i++)
    {
      if (safe.charAt(i) != sb.charAt(off + i))
        return false;
    }

    return true;
  }

  private Entry[] buckets;
  private int     count;
  private int     mask;
  private int     seed;

  class Entry
  {
    public Entry(String value, int hash, Entry next)
    {
      this.value = value;
      this.hash = hash;
      this.next = next;
    }

    public int hash;
    public Entry next;
    public String value;
  }
}
