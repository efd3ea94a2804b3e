/*
 * Handles a render element: the constructor turns its attributes into script expressions,
 * handleFirst renders at run time, and handleSecond emits generated code calling
 * RSBRenderKeyWord.Exec with the same values. renderTemplate loads the template and picks where
 * output goes: a saveas file, a memory buffer when there is a to item or an onerror value matching
 * clear, or otherwise the caller's output. It then builds a child context with shared, input and
 * output items and renders into it. addClause collects catch clauses and one finally clause; after
 * a script error runCatches tries them, runFinally follows whatever the outcome, and any pending
 * error is rethrown. The session's templateStack limits nesting depth.
 */
package ObriLia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TemplateRenderer
implements MessageHandler, ResultCallback, ElementHandler
{
	@Override
	public String name()
	{
		return tagName;
	}

	/**
	 * Returned by name() and used in errors; set from RENDER_DESCRIPTOR or passed to the second
	 * constructor.
	 */
	private String tagName = null;
	private TemplateElement element;
	private ScriptExpression template = null;
	private ScriptExpression templateData = null;
	private ScriptExpression inputItems;
	private ScriptExpression outputItems;
	private ScriptExpression toItem;	
	private ScriptExpression saveAsItem = null;
	ScriptClause finallyScript = null;
	/**
	 * CatchClause handlers in the order addClause received them, which is the order runCatches
	 * tries them.
	 */
	private Vector catchClauses = new Vector();
	/**
	 * Holds the error across the finally step so runFinally executes first; it is cleared before
	 * the throw so the next render starts with none.
	 */
	private ScriptException pendingException = null;
	/**
	 * Copied into each child's _input item, and used to expand item references in the template
	 * name.
	 */
	private ResultItemData inputItem = new ResultItemData("rsb:render input item");
	private String onError = null;
	private String workingDir = null;
	/**
	 * When false, the template file's own directory replaces workingDir as the base path for
	 * loading.
	 */
	private boolean runLocal = true;

	/**
	 * Names match without regard to case. templatedata, in/input, out/output, to, saveas and
	 * onerror must match whole, while runlocal and template match any name starting with them.
	 * templatedata is tested before the template prefix so it is not taken as template. runlocal
	 * becomes true only for true or 1.
	 */
	public TemplateRenderer(TemplateElement a_elem)
	throws RenderException
	{	
		element = a_elem;
		tagName = RENDER_DESCRIPTOR.forElement(element);
		workingDir = element.owner.workingDirectory;
		catchClauses = new Vector();
		Enumeration v_en = a_elem.attributes.elements();
		while(v_en.hasMoreElements())
		{
			XmlAttribute v_a = (XmlAttribute) v_en.nextElement();
			String v_key = v_a.getName();
			String v_value = v_a.getValue();
			if(v_key.equalsIgnoreCase("templatedata"))
				templateData = new ScriptExpression(v_value, element);
			else if(
					v_key.equalsIgnoreCase("in") ||
					v_key.equalsIgnoreCase("input"))
				inputItems = new ScriptExpression(v_value, element);
			else if(
					v_key.equalsIgnoreCase("out") ||
					v_key.equalsIgnoreCase("output"))
				outputItems = new ScriptExpression(v_value, element);
			else if(v_key.equalsIgnoreCase("to"))
				toItem = new ScriptExpression(v_value, element);
			else if(v_key.equalsIgnoreCase("saveas"))
				saveAsItem = new ScriptExpression(v_value, element);
			else if(v_key.toLowerCase().startsWith("runlocal"))
				runLocal =
						v_value.toLowerCase().equals("true") ||
						v_value.toLowerCase().equals("1");
			else if(v_key.equalsIgnoreCase("onerror"))
				onError = v_value;
			else if(v_key.toLowerCase().startsWith("template"))
				template = new ScriptExpression(v_value, element);
			else
				// throw exception on unknown keywords
				throw new RenderException(tagName, "Unknown keyword parameter " + v_key + ".", element);
		}
		
		// template MUST be specified
		if(template == null && templateData == null)
			throw new RenderException(tagName, "The parameter template must be specified.", element);
	}

	/**
	 * Keeps this handler entered on the context for the render and reports a script error before
	 * rethrowing it; leave sits in finally so enter and leave stay paired on failure.
	 */
	@Override
	public void handleFirst(ExecutionContext a_ctx)
	throws ScriptException
	{
        a_ctx.setLocation(element.location);	
		a_ctx.enter((MessageHandler) this);
		try
		{
			renderTemplate(this, a_ctx);
		}
		catch (ScriptException v_ex)
		{
			a_ctx.reportError(this, v_ex);
			throw v_ex;
		}
		finally
		{
			a_ctx.leave((MessageHandler) this);			
		}
	}

	/**
	 * Static, taking the renderer explicitly. Any stream it opens, the saveas file or the buffer,
	 * is closed in the outer finally.
	 */
	public static void renderTemplate(TemplateRenderer a_this, ExecutionContext a_ctx)
	throws ScriptException
	{
		TemplateRenderer p_this = a_this;
		ExecutionContext p_ctx = a_ctx;

		OutputStream v_output = null;
		ExecutionContext v_ctx;

		try
		{
			Template v_t;
			// The template is loaded before the depth check, so a load failure is reported first.
			// A render that starts while templateStack already holds 201 keys is refused.
			v_t = p_this.resolveTemplate(p_ctx);
	
			// Prevent recursion loop
			if(p_ctx.session.templateStack.size() > 200)
				throw new RenderException(p_this.name(), "Unable to render template because scripts circular references.", p_this.element);
	
			if(p_this.saveAsItem != null)
			{
				String v_file = p_this.saveAsItem.evaluate(p_ctx);
				v_file = TemplateUtils.resolvePath(p_ctx, p_this.workingDir, v_file);
	
				// Open output file
				try
				{
					// Replaces any existing file; a path that cannot be opened becomes a
					// RenderException.
					v_output = new FileOutputStream(v_file);
				}
				catch (FileNotFoundException v_ex)
				{
					throw new RenderException(p_this.name(), "Unable to render template because: " + v_ex.getMessage() + ".", p_this.element);
				}
				v_ctx = p_ctx.createChild(
						p_this, // this is the caller
						null,
						v_output);
			}
			else if(
					p_this.toItem != null ||
					(p_this.onError != null && PlatformUtils.matches(p_this.onError, "clear")))
			{
				// output is buffered so it can go to an item or be dropped on error
				v_output = new ByteArrayOutputStream();
				v_ctx = p_ctx.createChild(
						p_this, // this is the caller
						null,
						v_output);
			}
			else
				v_ctx = p_ctx.createChild(
					p_this,
					null,
					p_ctx.getOutput());
	
			// The child shares the parent's session and settings, and receives parent items only
			// for names in sharedNames that the parent actually holds.
			v_ctx.session = p_ctx.session;
			v_ctx.settings = p_ctx.settings;
			for (int v_i = 0; v_i < v_ctx.session.sharedNames.size(); v_i++)
			{
				String v_key = (String)p_ctx.session.sharedNames.get(v_i);
				if (p_ctx.items.get(v_key) != null)
					v_ctx.items.put( v_key, p_ctx.items.get(v_key) );
			}
			
			// _input starts from this renderer's inputItem; each name in the in list is then
			// assigned into it in list order, and a name the parent cannot find stops the render.
			ResultItemData v_inputStore = v_ctx.createItem("_input");
			v_inputStore.assign(p_this.inputItem, false);
	
			if(p_this.inputItems != null)
			{
				String v_list = p_this.inputItems.evaluate(p_ctx);
				v_list = PlatformUtils.normalizeList(v_list);
				Vector v_parsedList = TemplateUtils.splitList(v_list, null);
				for(int v_i = 0; v_i < v_parsedList.size(); v_i++)
				{
					String v_nam = (String)v_parsedList.elementAt(v_i);
					ResultItemData v_rid = p_ctx.findItem(v_nam);
					if(v_rid != null)
						v_inputStore.assign(v_rid, false);
					else
						throw new RenderException(p_this.name(), "Item " + (String)v_parsedList.elementAt(v_i) + " used as an input item does not exist.", p_this.element);
				}
			}
				
			// Output items are the objects the parent's getItem returns, placed in the child under
			// their own names rather than copied here.
			if(p_this.outputItems != null)
			{
				String v_list = p_this.outputItems.evaluate(p_ctx);
				v_list = PlatformUtils.normalizeList(v_list);
				Vector v_parsedList = TemplateUtils.splitList(v_list, null);
				for(int v_i = 0; v_i < v_parsedList.size(); v_i++)
				{
					String v_nam = (String)v_parsedList.elementAt(v_i);
					ResultItemData v_rid = p_ctx.getItem(v_nam);
					v_ctx.items.put(v_rid.name, v_rid);
				}
			}
				
			// Pushed right before rendering and popped in finally, so the depth count is restored
			// on every exit.
			p_ctx.session.templateStack.push(v_t.key());
			try
			{
				v_t.render(v_ctx);

				// Runs only after a normal render: without a to item the buffer is copied to the
				// caller's output, otherwise it is decoded as UTF-8 and stored. An error or exit
				// skips this, so buffered output from a failed render is dropped, and an empty
				// buffer sets nothing.
				if(v_output instanceof ByteArrayOutputStream)
				{
					byte[] v_ba = ((ByteArrayOutputStream)v_output).toByteArray();
					try {
						if(v_ba != null && v_ba.length > 0)
						{
							if(p_this.toItem == null)
								p_ctx.getOutput().write(v_ba);
							else
							{
								String v_act = p_this.toItem.evaluate(p_ctx);
								ResultItemData v_itemData = null;
								// A dot after at least one character splits item from attribute:
								// 'res.body' sets body on item res, while 'body' or '.body' sets
								// an attribute of that whole name on the default item.
								int v_pos = v_act.indexOf('.');
								if(v_pos > 0)
								{
									v_itemData = p_ctx.getItem(v_act.substring(0, v_pos));
									v_act = v_act.substring(v_pos + 1);
								} else
									v_itemData = p_ctx.getDefaultItem();
								v_itemData.setValue(v_act, PlatformUtils.getString(v_ba, "UTF-8"));
							}
						}
					} catch (Exception v_e) {
						throw new RenderException(p_this.name(), PlatformUtils.getMessage(v_e), p_this.element);
					}
				}
			}
			catch(ExitException v_ee)
			{
				// That's OK - just finalize
			}
			catch(ScriptException v_se)
			{
				boolean v_runFinally = false;
				try
				{
					v_runFinally = p_this.runCatches(v_se, p_ctx);
				}
				catch (ScriptException v_ce)
				{
					p_this.pendingException = v_ce;
				}
				if(!v_runFinally)
					p_this.pendingException = v_se;
			}
			finally
			{
				// The rethrow sits in an inner finally, so a pending error replaces any exception
				// thrown by runFinally.
				p_ctx.session.templateStack.pop();
				try
				{
					p_this.runFinally(p_ctx);
				}
				finally
				{
					if(p_this.pendingException != null)
					{
						ScriptException v_pe = p_this.pendingException; 
						p_this.pendingException = null;
						throw v_pe;
					}
				}
			}
		} finally
		{
			// v_output stays null when writing to the caller's output, so that stream is never
			// closed here.
			if(v_output != null)
				try
				{
					v_output.close();
				}
				catch (IOException v_ioex)
				{
				}
		}
	}

	protected void runFinally(ExecutionContext a_ctx) throws ScriptException
	{
        if(finallyScript != null)
            finallyScript.run(a_ctx);
	}

	/**
	 * handleError is called before run so each clause sees this error; an empty list returns
	 * false.
	 */
	protected boolean runCatches(ScriptException a_ex, ExecutionContext a_ctx) throws ScriptException
	{
		// Each catch clause is given the exception in order; the first one
		// that reports it as caught ends the search.
        for (int v_i = 0; v_i < catchClauses.size(); v_i++)
        {
        	CatchClause v_catch = (CatchClause)catchClauses.elementAt(v_i);
        	v_catch.handleError(a_ex);
        	v_catch.run(a_ctx);

            if(v_catch.isCaught())
            	return true;
        }
        return false;
	}

	private Template resolveTemplate(ExecutionContext a_ctx)
	throws ScriptException
	{
	    Template v_t = null;
	    if(templateData != null)
	    {
	        String v_templ = templateData.evaluate(a_ctx);
	        v_t = new ParsedTemplate(null);
	        ((ParsedTemplate)v_t).init(workingDir, null, v_templ, null, null);
	    }
	    else
	    {
		    String v_path = workingDir;
	        String v_what = template.evaluate(a_ctx);
	        boolean v_compiledOnly = false;
	        if(v_what.startsWith("template://"))
	        {
	            v_compiledOnly = true;
	            v_what = v_what.substring("template://".length());
	        }
	        if(v_what.startsWith("compiled://"))
	            v_what = v_what.substring("compiled://".length());
	        String v_temp = TemplateUtils.expandItems(v_what, inputItem);
		    if(!v_compiledOnly && v_temp != null && (v_temp.endsWith(".xlsx") || v_temp.endsWith(".xltx")))
		        v_compiledOnly = true;
	        // Kept before path resolution so the not-found message shows the name as given.
	        String v_key = v_temp;
	        // A name containing ~ is resolved as a home path; otherwise it is resolved against
	        // workingDir when that is set.
	        if(v_temp.indexOf('~') != -1)
	            v_temp = TemplateUtils.resolveHomePath(a_ctx, v_temp);
	        else if(v_path != null)
	            v_temp = TemplateUtils.resolvePath(a_ctx, v_path, v_temp);
		    if(!runLocal)
		        v_path = TemplateUtils.getDirectory(v_temp);
		    if(v_compiledOnly)
		    {
		        // A stream from the context is preferred, with the file's parent directory as
		        // base; without one, CompiledTemplate loads the file itself from v_path.
		        InputStream v_stream = a_ctx == null ? null : a_ctx.openStream(v_temp);
		        if(v_stream != null)
		        {
		            CompiledTemplate v_cTemplate = new CompiledTemplate(v_temp, (new File(v_temp)).getParent());
		            v_cTemplate.loadFrom(v_stream);
		            v_t = v_cTemplate;
		        }
		        else
		        {
		            CompiledTemplate v_cTemplate = new CompiledTemplate(v_temp, v_path);
		            v_cTemplate.load();
		            v_t = v_cTemplate;
		        }
		    }
		    else
		    {
		        // When Compat.isEnabled(1) holds, generated code is tried first; then the cache,
		        // then generated code, and only then parsing the file, which must exist.
		        if(Compat.isEnabled(1))
		            v_t = TemplateUtils.loadGenerated(a_ctx, v_temp, v_path);
		        if(v_t == null)
		            v_t = TemplateUtils.loadCached(a_ctx, v_temp, v_path, v_temp);
		        if(v_t == null)
		            v_t = TemplateUtils.loadGenerated(a_ctx, v_temp, v_path);
		        if(v_t == null)
		        {
		            ParsedTemplate v_pt = new ParsedTemplate(v_temp, v_path);
		            if(!v_pt.exists())
		                throw new ScriptException("rsb:parse", "The file '"
		                        + v_key + "' does not exist.");
		            v_pt.parse();
		            v_t = v_pt;
		        }
		    }
	    }
	    return v_t;
	}
	
	@Override
	public void addClause(TemplateElement a_data) throws RenderException
	{
		// Catch and finally clauses become children of the element. Any other clause is refused.
		if(a_data.handler instanceof CatchClause)
		{
			element.addChild(a_data);
			catchClauses.addElement(a_data.handler);
		}
		else if(a_data.handler instanceof ScriptClause)
		{
			// finally may appear only once
			if(finallyScript != null)
				throw new RenderException(
						ElementNames.qualify(name(), "script"), 
						ElementNames.qualify(name(), "finally") + " can not be repeated within a " + ElementNames.qualify(name(), "script") + " section.", element);
			else
			{
				finallyScript = (ScriptClause)a_data.handler;
				element.addChild(a_data);
			}
		}
		else
            throw new RenderException(name(), "Only " +
                    ElementNames.qualify(name(), "catch") + " or " +
                    ElementNames.qualify(name(), "finally") +
                    " may be used within " + name() + ".", element);
	}

	/**
	 * Records are ignored by this handler.
	 */
	@Override
	public void onRecord(ExecutionContext a_ctx, ResultItemData a_item)
	throws ScriptException
	{
	}

    /**
     * The element constructor takes tagName from this descriptor's forElement result.
     */
    static final ElementNames RENDER_DESCRIPTOR = new ElementNames(
        "render",
        "rsb:render",
        "api:render",
        "arc:render"
    );
    
	/**
	 * Builds a renderer without an element, so expressions get a null element and generateCode
	 * writes no location. Null arguments leave their fields unset, and unlike the element
	 * constructor it does not require template or templatedata.
	 */
	public TemplateRenderer(
            String	        a_tagName,
            String			a_template,
            String			a_templateData,
            String			a_inputItems,
            String			a_outputItems,
            String			a_toItem,
            String			a_saveAsItem,
            String			a_onError,
            boolean         a_runLocal,
            String          a_workingDir)
        throws RenderException
    {
        tagName = a_tagName;
        if(a_template != null)
        	template = new ScriptExpression( a_template, null);
        if(a_templateData != null)
        	templateData = new ScriptExpression( a_templateData, null);
        if(a_inputItems != null)
            inputItems = new ScriptExpression( a_inputItems, null);
        if(a_outputItems != null)
            outputItems = new ScriptExpression( a_outputItems, null);
        if(a_toItem != null)
            toItem = new ScriptExpression( a_toItem, null);
        if(a_saveAsItem != null)
            saveAsItem = new ScriptExpression( a_saveAsItem, null);
        onError = a_onError;
        runLocal = a_runLocal;
        workingDir = a_workingDir;
    }

    /**
     * Only a CodeWriter receives code; any other node is told this name is unsupported.
     */
    @Override
    public void handleSecond(CodeNode a_node)
    throws ScriptException
    {
        if(a_node instanceof CodeWriter)
        	generateCode((CodeWriter)a_node);
        else
        	a_node.reportUnsupported( name() );
    }

    /**
     * The Exec arguments follow the second constructor's parameter order, after the class name,
     * and end with getWorkingDirectory(). trimEnd(1) is applied before either the clause block or
     * the closing nulls is appended.
     */
    private void generateCode(CodeWriter a_cnode)
	throws ScriptException
    {
        if(element != null)
            a_cnode.writeLocation(element).newLine();
        a_cnode.append("RSBRenderKeyWord.Exec(");
        a_cnode.writeArguments(
                "RSBRenderKeyWord",
		        name(), 
		        template,
		        templateData,
		        inputItems,
		        outputItems,
		        toItem,
		        saveAsItem,
		        onError,
		        runLocal,
                "getWorkingDirectory()"
                );
        if(finallyScript != null || catchClauses.size() > 0)
		{
            a_cnode.trimEnd(1).append("/*@*/) {/*@*/").newLine().indent();
			if(catchClauses.size() > 0)
			{
	            // execCatches declares exr and caughtEx, writes each catch clause's code in list
	            // order, and returns caughtEx; both names are then released and the scope ended.
	            a_cnode.append("/*@*/protected boolean execCatches/*@*//*#, delegate#*/(RSBException " + a_cnode.declareVariable("exr")
	            	+ ", RSBIntContext ").append(a_cnode.contextVariable())
	            	.append(") throws RSBException {")
	            	.newLine().indent();
	            a_cnode
                .append("boolean ").append(a_cnode.declareVariable("caughtEx")).append(" = false").endStatement();
                
                for (int v_i = 0; v_i < catchClauses.size(); v_i++)
                    ((CatchClause)catchClauses.elementAt(v_i)).generateCode(a_cnode);
                
	            a_cnode
	                .append("return ").append(a_cnode.variable("caughtEx")).endStatement();
	            a_cnode.outdent().append("}").newLine();
                a_cnode.releaseVariable("caughtEx");
	            a_cnode.releaseVariable("exr");
	            a_cnode.endScope();
			}
			else
				a_cnode.append("/*#, null#*/");
            // execFinally holds the finally clause's code; without one, a null placeholder fills
            // its position.
            if(finallyScript != null)
            {
                a_cnode.append("/*@*/protected void execFinally/*@*//*#, delegate#*/(RSBIntContext ").append(a_cnode.contextVariable()).append(") throws RSBException {")
                    .newLine().indent();
                finallyScript.generateCode(a_cnode);
                a_cnode.outdent().append("}").newLine();
	            a_cnode.endScope();
            }
            else
                a_cnode.append("/*#, null#*/");
            a_cnode.outdent().append("/*@*/}/*@*//*#)#*/");
		}
		else
            a_cnode.trimEnd(1).append("/*#, null, null#*/)"); 
        a_cnode.append(", ");
        a_cnode.finishArguments().append(")").endStatement();
    }
}
