/*
 * Sends one JSON request built from the caller's options and streams the reply into a JSON parser
 * rooted at /json/. This object acts as both the response handler and the parser listener. Errors
 * are looked up at /json/error, retries are allowed, and the fetchnew option, default false, is
 * passed to applyAuth. A non-empty requestdata input is written as the body; otherwise the request
 * is sent without one.
 */
package ObriLia;

/**
 * The JSON request command.
 */
public class JsonRequestCommand extends HarperdbBaseConnector implements ItemKey, ItemListener {

  @Override
  public String getLabel() {
    return null;
  }

  @Override
  public void execute(ScriptCaller request) throws ScriptException {
    this.request = request;
    HttpRequest r = new HttpRequest(this.request.getOptions());
    Item options = ItemFactory.create();

    options.setValue("errormessagepath", "/json/error");
    r.setOptions(options);
    r.setConnectionId(getRequestConnectionId(this.request));
    r.setContentType("application/json");
    r.setHeader("harperdb_connection", "1");

    r.setUrl(buildBaseUrl(this.request.getOptions()));
    r.setAccept("application/json");
    r.setAllowRetry(true);
    // Verbose output is on, with these token and password field names given as masked fields.
    r.setMaskedFields("refresh_token,operation_token,password");
    r.setVerbose(true);
    applyAuth(r, PlatformUtils.toBoolean(this.request.getOptions().getValue("fetchnew"), false));
    response = new HttpResponse(r);
    response.setHandler(this);

    responseSink = new JsonParser(this.request);
    responseSink.setListener(this);
    responseSink.configure(null, "/json/", false);


    try {
      if (!PlatformUtils.isEmpty(this.request.getInput("requestdata"))) {
        response.write(PlatformUtils.valueOrDefault(this.request.getInput("requestdata"), ""));
        response.finish();

      } else {
        response.send();
      }

    } catch (AbortException apiException) {
      throw (apiException);

    } catch (ScriptException scriptException) {
      handleTokenError(scriptException);
      throw (scriptException);

    } finally {
      // The response is closed on every path, including failures.
      response.close();
    }
  }

  @Override
  public void close(ScriptCaller request) throws ScriptException {
    request.release();
  }
}
