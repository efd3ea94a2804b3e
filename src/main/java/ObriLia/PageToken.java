package ObriLia;

/**
 * The continuation of a paged result (rows@next): the offset and size of the next page and the
 * number of rows in all, as "offset,limit,total".
 */
public class PageToken {
  private final String value;

  public PageToken(String value) {
    this.value = value;
  }

  public PageToken(long offset, int limit, long total) {
    this(offset + "," + limit + "," + total);
  }

  public String getValue() {
    return value;
  }

  /**
   * Each getter splits the text again: "40,20,100" gives offset 40, limit 20 and total 100. Text
   * without three parts throws.
   */
  public long getOffset() {
    return Long.parseLong(value.split(",")[0]);
  }

  public int getLimit() {
    return Integer.parseInt(value.split(",")[1]);
  }

  public long getTotal() {
    return Long.parseLong(value.split(",")[2]);
  }
}
