package ObriLia;

/**
 * Receives what an ArchiveReader reads: the list of its entries, then for each extracted entry its
 * start, its bytes in blocks and its end, and the errors. Setting the first flag of a canceled
 * array stops the reader.
 */
interface ArchiveListener {
  void onFileList(String[] fileList, boolean[] isCanceled);

  /**
   * ArchiveReader passes status 0; a cancel here ends the whole extraction.
   */
  void onBeginFile(int status, boolean[] isCanceled);

  void onData(byte[] block, String entryName, long offset, int percentage);

  void onEndFile(int percentage);

  void onError(String description, int error, int percentage, String entryName, boolean[] canceled);
}
