package ObriLia;

/**
 * rsb:call: runs the op its op attribute names (ExecutionContext.call) with a copy of the item its
 * in attribute names (else the default item) as input. Each item the op pushes becomes the item
 * named by the out attribute (else _call) while the call's body runs; a call without a body pushes
 * the op's items as the script's results.
 */
public class CallElement extends KeywordHandler {
  public CallElement(TemplateElement element) {
    super(element);
  }

  @Override
  public void handleFirst(ExecutionContext context) throws ScriptException {
    String op = required("op", context);
    String in = evaluate("in", context);
    String out = PlatformUtils.valueOrDefault(evaluate("out", context), "_call");
    // The op gets a copy, so it cannot change the caller's item.
    ResultItemData input = ResultItemData.copy(in == null ? context.getDefaultItem() : context.getItem(in), true);
    context.call(op, input, (ResultCallback) (c, record) -> {
      // Without a body each record goes out as a result. With one, each record becomes the out
      // item and the body runs once for it.
      if (element.getChildCount() == 0) {
        // Copied because the op may reuse the record after pushing it.
        context.emit(ResultItemData.copy(record, true));
      } else {
        context.items.put(out, ResultItemData.copy(record, true));
        runChildren(context);
      }
    }, null, null);
  }
}
