package ObriLia;

/**
 * Receives items in groups: addItem adds to the current group, endGroup closes it.
 */
interface ItemSink {
  void addItem(String item);

  /**
   * Items added after endGroup go to the next group.
   */
  void endGroup();
}
