/*
 * A single check that throws InvokeServiceException when its input fails.
 */
package com.quatedex.node.adapter.verify;

import com.quatedex.pci.exception.InvokeServiceException;

public interface IVerify
{
    public void verify() throws InvokeServiceException;
}
