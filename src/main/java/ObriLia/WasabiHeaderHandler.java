package ObriLia;

/**
 * The header handler of WasabiStorageTransfer: Wasabi answers as S3 does.
 */
public class WasabiHeaderHandler extends HeaderHandler {
}
