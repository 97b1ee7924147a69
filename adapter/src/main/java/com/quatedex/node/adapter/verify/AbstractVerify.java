/*
 * Template for checks: verify runs the subclass's process only while the need-verify flag is set.
 * The flag starts true, and clearing it makes verify do nothing.
 */
package com.quatedex.node.adapter.verify;

import com.quatedex.pci.exception.InvokeServiceException;

public abstract class AbstractVerify implements IVerify
{
    private boolean _ifNeedVerify = true;
    public void setNeedVerify(boolean ifNeedVerify)
    {
        _ifNeedVerify = ifNeedVerify;
    }

    public void verify() throws InvokeServiceException
    {
        if (_ifNeedVerify)
        {
            process();
        }
    }

    protected abstract void process() throws InvokeServiceException;
}
