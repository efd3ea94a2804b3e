package ObriLia;

/**
 * Uses HttpAdapterBase behaviour unchanged.
 */
class DefaultAdapter extends HttpAdapterBase
{
}
