package ObriLia;

/** Stands for the HarperDB dialect's expression provider, registered with ExpressionFactory; nothing reads it yet. */
public class HarperDbExpressionProvider {
}
