/*
 * Wraps an ExecutionContext's input, output and aux data as script items and routes script calls
 * back into that context. Each call overload needs an operation name or key, replaces null items
 * with empty ones, unwraps ItemWrapper items to their ResultItemData and passes them to
 * session.call, wrapping any script handler in a BadRecordHandler. The output methods write into
 * the output item. pushRecord hands that item to the context's callback and then clears it, so
 * records are built and pushed one at a time. execute builds a CallRequest from the top of
 * session.stack and wraps each returned data item.
 */
package ObriLia;

import java.util.Vector;

/**
 * Bridges script calls to the ExecutionContext. The input and aux items are read-only to the
 * script, while the output item stays writable.
 */
public class OperationInvoker implements ScriptCaller
{
	/**
	 * Taken from the context by the first constructor. pushRecord requires it to be non-null.
	 */
	private ResultCallback callback = null;
	/**
	 * Every call, property access and execute is forwarded to this context.
	 */
	private ExecutionContext session = null;
    private ItemWrapper inputItem = null;
    private ItemWrapper auxItem = null;
    /**
     * Stays writable. setProperty, setOutput, clearProperty and pushRecord dereference it
     * directly, so they need output data to have been supplied.
     */
    private ItemWrapper outputItem = null;

	public OperationInvoker(ExecutionContext context)
	{
		session = context;
        // Each of the three data items is wrapped only when present, and a missing one leaves its
        // field null.
        ResultItemData itemData = context.getOutputData();
        if (itemData != null)
        {
            outputItem = new ItemWrapper(itemData);
        }
        itemData = context.getInputData();
        if (itemData != null)
        {
            inputItem = new ItemWrapper(itemData);
            inputItem.setReadOnly(true);
        }
        itemData = context.getAuxData();
        if (itemData != null)
        {
            auxItem = new ItemWrapper(itemData);
            auxItem.setReadOnly(true);
        }
        callback = context.getCallback();
	}

    /**
     * auxItem must be non-null, because setReadOnly is called on it.
     */
    public OperationInvoker(ExecutionContext context, ItemWrapper inItem, ItemWrapper outItem, ItemWrapper auxItem, ResultCallback callback)
    {
        session = context;
        outputItem = outItem;
        inputItem = inItem;
        // A null input is accepted here, unlike the aux item.
        if (inputItem != null)
            inputItem.setReadOnly(true);
        this.auxItem = auxItem;
        this.auxItem.setReadOnly(true);
        // The callback is taken from the argument, not from the context.
        this.callback = callback;
    }

    public void setProperty(String propertyName, String propertyValue) throws ScriptException
    {
        outputItem.setItemProperty(propertyName, propertyValue);
    }

    private static final String MSG_NO_OPERATION = "The operation must be specified.";

	@Override
	public void invoke(String operation) throws ScriptException
	{
        if(operation == null)
            throw new ScriptException("rsb:call",MSG_NO_OPERATION);
        // No input, callback, output or aux is passed, and the casts select the String overload of
        // session.call.
        session.call(operation, (ResultItemData)null, (ResultCallback) null, (ResultItemData)null, (ResultItemData)null);
	}

    @Override
    public void call(ItemKey operation) throws ScriptException
    {
        if(operation == null)
            throw new ScriptException("rsb:call",MSG_NO_OPERATION);
        session.call(operation, null, null, null, null);
    }

    @Override
    public void callAsync(String operation) throws ScriptException
    {
        // Delegates with every item null. That method passes null data through rather than
        // creating empty items.
        this.callAsync(operation, null, null, null, null);
    }

    @Override
    public void call(ItemKey operation, Item scriptInput) throws ScriptException
    {
        // Delegates with a null name; the three-argument form then requires the key.
        this.call(null, operation, scriptInput);
    }

    @Override
    public void call(String operation, Item scriptInput) throws ScriptException
    {
        this.call(operation, (ItemKey)null, scriptInput);
    }

    /**
     * When both a name and a key are given, the name is used. No callback, output or aux reaches
     * the operation.
     */
    public void call(String operation, ItemKey operationID,  Item scriptInput) throws ScriptException
    {
        ResultItemData scriptOutput = null;

        if ((operation == null) && (operationID == null))
            throw new ScriptException("rsb:call", MSG_NO_OPERATION);

        // A null input becomes a new empty item, so the operation always receives data.
        if (scriptInput == null)
            scriptInput = new ItemWrapper(new ResultItemData());

        // Only ItemWrapper inputs can be unwrapped, and other Item implementations are rejected.
        if (scriptInput instanceof ItemWrapper)
        {
            ItemWrapper inputWrapper = (ItemWrapper)scriptInput;
            if (operation != null)
                session.call(operation, inputWrapper.getData(), (ResultCallback) null, (ResultItemData)null, (ResultItemData)null);
            else
                session.call(operationID, inputWrapper.getData(), null, null, null);
        }
        else
        {
            throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
    }

	@Override
	public void callAsync(String operation, Item scriptInput) throws ScriptException
	{
        this.callAsync(operation, scriptInput, null, null, null);
	}

    @Override
    public void call(String operation, Item scriptInput, ResultHandler scriptCallback) throws ScriptException
    {
        call(operation, null, scriptInput, scriptCallback);
    }

    @Override
    public void call(ItemKey operationID, Item scriptInput, ResultHandler scriptCallback) throws ScriptException
    {
        call(null, operationID, scriptInput, scriptCallback);
    }

    public void call(String operation, ItemKey operationID, Item scriptInput, ResultHandler scriptCallback) throws ScriptException
    {
        ResultItemData scriptOutput = null;

        if ((operation == null) && (operationID == null))
            throw new ScriptException("rsb:call", MSG_NO_OPERATION);
        if(scriptInput == null)
            scriptInput = new ItemWrapper(new ResultItemData());
        if (scriptInput instanceof ItemWrapper)
        {
            ItemWrapper inputWrapper = (ItemWrapper)scriptInput;
            // The script handler is wrapped in a BadRecordHandler before it reaches the context.
            BadRecordHandler handler = new BadRecordHandler(scriptCallback);
            if (operation != null)
                session.call(operation, inputWrapper.getData(), handler, null, null);
            else
                session.call(operationID, inputWrapper.getData(), handler, null, null);
        }
        else
        {
            throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }

    }

	@Override
	public void callAsync(String operation, Item scriptInput, ResultHandler scriptCallback) throws ScriptException
	{
        this.callAsync(operation, scriptInput, scriptCallback, null, null);
    }

    @Override
    public void call(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException
    {
        this.call(operation, null, scriptInput, scriptCallback, scriptOutput);
    }

    @Override
    public void call(ItemKey operationID, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException
    {
        this.call(null, operationID, scriptInput, scriptCallback, scriptOutput);
    }

    /**
     * A null output is replaced by a fresh writable item. The writable check below rejects
     * read-only outputs supplied by the caller.
     */
    public void call(String operation, ItemKey operationID, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException
    {
        ResultCallback callerCallback = null;
        ResultItemData callerInput = null;
        ItemWrapper output = null;

        if ((operation == null) && (operationID == null))
            throw new ScriptException("rsb:call", MSG_NO_OPERATION);
        if(scriptInput == null)
            scriptInput = new ItemWrapper(new ResultItemData());
        if(scriptOutput == null)
            scriptOutput = new ItemWrapper(new ResultItemData());
        if (scriptInput instanceof ItemWrapper)
        {
            ItemWrapper inputWrapper = (ItemWrapper)scriptInput;
            if (scriptOutput instanceof ItemWrapper)
            {
                ItemWrapper outputWrapper = (ItemWrapper)scriptOutput;
                // A wrapper whose isWritable() is false is rejected before anything runs, so the
                // operation never writes into it.
                if (outputWrapper.isWritable() == false)
                    throw new ScriptException("rsb:call", "Input item cannot be used as an output item for another operation.");

                ResultItemData outputItem = null;

                outputItem = outputWrapper.getData();

                BadRecordHandler handler = new BadRecordHandler(scriptCallback);

                // The aux slot is passed as null in this form.
                if (operation != null)
                    session.call(operation, inputWrapper.getData(), handler, outputItem, null);
                else
                    session.call(operationID, inputWrapper.getData(), handler, outputItem, null);

            }
            else
            {
                throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
            }
        }
        else
        {
            throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
    }

	@Override
	public void callAsync(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput) throws ScriptException
	{
        this.callAsync(operation, scriptInput, scriptCallback, scriptOutput, null);
	}

    @Override
    public void call(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput, Item scriptAux) throws ScriptException
    {
        this.call(operation, null, scriptInput, scriptCallback, scriptOutput, scriptAux);
    }

    public void call(ItemKey operationID, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput, Item scriptAux) throws ScriptException
    {
        this.call(null, operationID, scriptInput, scriptCallback, scriptOutput, scriptAux);
    }

    /**
     * Same rules as the four-item form. A null output or aux item likewise gets a writable
     * default.
     */
    public void call(String operation, ItemKey operationID, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput, Item scriptAux) throws ScriptException
    {
        if ((operation == null) && (operationID == null))
            throw new ScriptException("rsb:call", MSG_NO_OPERATION);
        if(scriptInput == null)
            scriptInput = new ItemWrapper(new ResultItemData());
        if(scriptOutput == null)
            scriptOutput = new ItemWrapper(new ResultItemData());
        if(scriptAux == null)
            scriptAux = new ItemWrapper(new ResultItemData());
        if (scriptInput instanceof ItemWrapper)
        {
            ItemWrapper inputWrapper = (ItemWrapper)scriptInput;
            if (scriptOutput instanceof ItemWrapper)
            {
                ItemWrapper outputWrapper = (ItemWrapper)scriptOutput;
                if (scriptAux instanceof ItemWrapper)
                {
                    ItemWrapper auxWrapper = (ItemWrapper)scriptAux;
                    // Both the output and the aux wrapper must be writable, and both failures
                    // report the same message.
                    if (outputWrapper.isWritable() == false)
                        throw new ScriptException("rsb:call", "Input item cannot be used as an output item for another operation.");
                    if (auxWrapper.isWritable() == false)
                        throw new ScriptException("rsb:call", "Input item cannot be used as an output item for another operation.");

                    BadRecordHandler handler = new BadRecordHandler(scriptCallback);

                    if (operation != null)
                        session.call(operation, inputWrapper.getData(), handler, outputWrapper.getData(), auxWrapper.getData());
                    else
                        session.call(operationID, inputWrapper.getData(), handler, outputWrapper.getData(), auxWrapper.getData());
                }
                else
                {
                    throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
                }
            }
            else
            {
                throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
            }
        }
        else
        {
            throw new ScriptException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
        }
    }

	@Override
	public void callAsync(String operation, Item scriptInput, ResultHandler scriptCallback, Item scriptOutput, Item scriptAux) throws ScriptException
	{
        // Only a name is accepted here, and a missing one is reported under the rsb:callasync tag.
        if(operation == null)
            throw new ScriptException("rsb:callasync",MSG_NO_OPERATION);

        ResultItemData callerInput = null;
        ResultItemData callerOutput = null;
        ResultItemData callerAux = null;

        // Unlike the call overloads, null items stay null. Each non-null item is cast straight to
        // ItemWrapper, so it must be one.
        if(scriptInput != null)
            callerInput = ((ItemWrapper)scriptInput).getData();
        if(scriptOutput != null)
            callerOutput = ((ItemWrapper)scriptOutput).getData();
        if(scriptAux != null)
            callerAux = ((ItemWrapper)scriptAux).getData();
        if((scriptOutput != null) && !((ItemWrapper)scriptOutput).isWritable())
            throw new ScriptException("rsb:call", "Input item cannot be used as an output item for another operation.");
        if((scriptAux != null) && !((ItemWrapper)scriptAux).isWritable())
            throw new ScriptException("rsb:call", "Input item cannot be used as an output item for another operation.");

        // The script callback is passed as is, without a BadRecordHandler.
        session.call(operation, callerInput, scriptCallback, callerOutput, callerAux);
	}

    @Override
    public void clearProperty(String propertyName) throws ScriptException
    {
        // Clears the named property on the output item. pushRecord and release pass "*".
        outputItem.clearProperty(propertyName);
    }

    @Override
    public Item newEmptyItem()
    {
        // A new empty item, marked read-only before it is returned.
        ItemWrapper wrapper = new ItemWrapper(new ResultItemData());
        wrapper.setReadOnly(true);
        return wrapper;
    }

    public Item newItemFrom(Item[] scriptItems) throws ScriptException
    {
        // The returned item wraps this new, empty ResultItemData.
        ResultItemData resultData = new ResultItemData();

        if (scriptItems != null)
        {

            Vector itemsList = new Vector();

            for(int i = 0; i < scriptItems.length; ++i)
            {
                if(scriptItems[i] != null)
                {
                    itemsList.add(scriptItems[i]);
                }
            }
        }

        ItemWrapper wrapper = new ItemWrapper(resultData);
        wrapper.setReadOnly(true);
        return wrapper;
    }

    public ExecutionContext getSession()
	{
		return session;
	}


    @Override
    public Item[] callWithOutput(String operation, Item scriptInput) throws ScriptException
    {
        // The caller name is the String on top of session.stack, so that stack must not be empty.
        CallRequest request = new CallRequest(session, (String)session.stack.peek(), operation);
        return execute(request, scriptInput, null);
    }

    @Override
    public Item[] call(String operation, Item scriptInput, Item scriptOutput) throws ScriptException
    {
        CallRequest request = new CallRequest(session, (String)session.stack.peek(), operation);
        return execute(request, scriptInput, scriptOutput);
    }

    @Override
    public String getInput(String selector) throws ScriptException
    {
        // The input getters dereference inputItem, which is null when the context had no input
        // data.
        return inputItem.getValue(selector);
    }

    @Override
    public String getStringValue(String selector, int option) throws ScriptException
    {
        return inputItem.getStringValue(selector, option);
    }

    @Override
    public int getIntValue(String selector) throws ScriptException
    {
        return inputItem.getIntValue(selector);
    }

    @Override
    public Item getInputItem()
    {
        return inputItem;
    }

    @Override
    public Item getAuxItem()
    {
        return auxItem;
    }

    @Override
    public Item getOutputItem()
    {
        return outputItem;
    }

    @Override
    public String decodeUrl(String url) throws ScriptException
    {
        if (url == null)
            return null;
        return PlatformUtils.decodeUrl(url);
    }

	@Override
	public void pushRecord() throws ScriptException
	{
        if (callback == null)
            throw new ScriptException("rsb:push", "Callback can't be null.");
        try
        {
            ResultItemData data = outputItem.getData();

            // When normalizeOutput is on, the callback receives the value returned by
            // ResultItemData.normalize instead of the raw data.
            if(session.outputSettings.normalizeOutput)
            {
                data = ResultItemData.normalize(data, true);
            }

            callback.onRecord(session, data);
        }
        finally
        {
            // Runs even if the callback throws, so the next record always starts from an empty
            // output item.
            clearProperty("*");
        }
	}

    @Override
    public void writeTitleAndDescription(String title, String description) throws ScriptException
    {
        // Both values are set on the output item and then pushed at once as one record.
        outputItem.setValue("rss:title", title);
        outputItem.setValue("rss:description", description);
        pushRecord();
    }

    @Override
    public void setOutput(String selector, String value) throws ScriptException
    {
        outputItem.setValue(selector, value);
    }

    @Override
    public void setValueWithType(String selector, String value, int columnType) throws ScriptException
    {
        outputItem.setValueWithType(selector, value, columnType);
    }

    @Override
    public Object getObject(String name)
    {
        // Reads through session.getProperty, while getPropertyValue uses the context's separate
        // getPropertyValue method.
        return session.getProperty(name);
    }

    @Override
    public Object getPropertyValue(String name) throws ScriptException
    {
        return session.getPropertyValue(name);
    }

    @Override
    public void putProperty(String name, Object value) throws ScriptException
    {
        session.putProperty(name, value);
    }

    @Override
    public Item[] callAsync(ItemKey operation, Item scriptInput) throws ScriptException
    {
        // Goes through execute like the three-argument call, so the results come back as wrappers.
        CallRequest request = new CallRequest(session, (String)session.stack.peek(), operation);
        return execute(request, scriptInput, null);
    }

    @Override
    public Item[] call(ItemKey operation, Item scriptInput, Item scriptOutput) throws ScriptException
    {
        CallRequest request = new CallRequest(session, (String)session.stack.peek(), operation);
        return execute(request, scriptInput, scriptOutput);
    }

    /**
     * Unwraps the input and output when given, casting directly, so they must be ItemWrappers. It
     * passes this invoker's own aux data as the local argument and wraps each returned
     * ResultItemData in a new ItemWrapper, keeping the order. An empty result gives an empty
     * array.
     */
    private Item[] execute(CallRequest callRequest, Item scriptInput, Item scriptOutput) throws ScriptException
    {
        Vector operationsResult = null;

        ResultItemData callerLocal = null;
        ResultItemData callerInput = null;
        ResultItemData callerOutput = null;

        if(scriptInput != null)
            callerInput = ((ItemWrapper)scriptInput).getData();
        if(scriptOutput != null)
            callerOutput = ((ItemWrapper)scriptOutput).getData();
        if(auxItem != null)
            callerLocal = auxItem.getData();

        operationsResult = session.execute(callRequest, callerInput, callerOutput, callerLocal);

        Item[] itemsList = new Item[operationsResult.size()];
        for(int index = 0; index < operationsResult.size(); ++index)
        {
            itemsList[index] = new ItemWrapper((ResultItemData)operationsResult.get(index));
        }

        return itemsList;
    }

    @Override
    public ItemChannel openChannel(ItemKey key, Item item) throws ScriptException
    {
        // The channel keeps a reference to this invoker.
        return new ItemChannelImpl(this, key, item);
    }

    @Override
    public ItemChannel openChannel(String operation, Item item) throws ScriptException
    {
        return new ItemChannelImpl(this, operation, item);
    }

    @Override
    public Item getOptions()
    {
        return session.getOptions();
    }

    @Override
    public void release() throws ScriptException
    {
        // Releasing only clears every property of the output item.
        clearProperty("*");
    }

    @Override
    public void run(String file) throws ScriptException
    {
        // The script is loaded from the file, prepared, and then run against this invoker's
        // context.
        ScriptLoader loader = new ScriptLoader(file);
        loader.prepare();
        loader.run(session);
    }

    @Override
    public void runItem(ItemKey operation) throws ScriptException
    {
        // A new invoker, so that the op delivers to the context's callback as it is now.
        operation.execute(new OperationInvoker(session));
    }
}
