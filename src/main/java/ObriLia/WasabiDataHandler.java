package ObriLia;

/**
 * The data handler of WasabiStorageTransfer: Wasabi answers as S3 does.
 */
public class WasabiDataHandler extends DataHandler {
}
