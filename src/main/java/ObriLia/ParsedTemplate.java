package ObriLia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A template read from its file (parse) or given as text (init), rendered as a ScriptExpression:
 * its text with the [ ... ] parts evaluated in the context, written to the context's output in
 * UTF-8.
 */
public class ParsedTemplate implements Template {
  protected String file;
  protected String directory;
  private String key;
  private ScriptExpression expression;

  public ParsedTemplate(String file) {
    // With no folder, the file is read as given.
    this(file, null);
  }

  public ParsedTemplate(String file, String directory) {
    this.file = file;
    this.directory = directory;
  }

  /**
   * Gives the template its text, read in the folder (directory) of the file named (or null), known
   * by the key (the file or the text when null); the errors of its expressions name the element.
   */
  public void init(String directory, String file, String text, String key, TemplateElement element) {
    this.directory = directory;
    this.file = file;
    this.key = key;
    // The folder and file given here replace those of the constructor. The text is only wrapped
    // here; it is evaluated at each render.
    this.expression = new ScriptExpression(text, element);
  }

  public boolean exists() {
    // False for a folder, or when no file is named.
    return file != null && new File(file).isFile();
  }

  /** Reads the template's file. */
  public void parse() throws ScriptException {
    try {
      // The file is decoded as UTF-8 and, with no key, is known by its file name. A missing or
      // unreadable file gives rsb:parse.
      init(directory, file, new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8), null, null);
    } catch (IOException e) {
      throw new ScriptException("rsb:parse", "Unable to read the template " + file + ": " + PlatformUtils.getMessage(e), e);
    }
  }

  @Override
  public String key() {
    // Falls back to the text when neither key nor file is set. The expression is null until init
    // or parse runs.
    return key != null ? key : file != null ? file : expression.toString();
  }

  @Override
  public void render(ExecutionContext context) throws ScriptException {
    try {
      // Evaluated anew at each render, so the output follows the current context.
      context.getOutput().write(expression.evaluate(context).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ScriptException("rsb:render", "Unable to write the template " + key() + ": " + PlatformUtils.getMessage(e), e);
    }
  }
}
