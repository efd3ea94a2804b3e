package ObriLia;

/**
 * The response handler of WasabiStorageTransfer: Wasabi answers as S3 does.
 */
public class WasabiResponseHandler extends ResponseHandler {
}
