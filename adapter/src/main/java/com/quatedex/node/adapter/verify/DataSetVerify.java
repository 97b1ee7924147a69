/*
 * Checks a two-dimensional string data set against a comma-separated field list, looking only at
 * its first row. Each failure throws a parameter-error InvokeServiceException.
 */
package com.quatedex.node.adapter.verify;

import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.util.StringUtils;

public class DataSetVerify extends AbstractVerify
{
    private String[][] _dataSet;
    private String _fields;

    public DataSetVerify(String[][] dataSet, String fields)
    {
        _dataSet = dataSet;
        _fields = fields;
    }
    protected void process() throws InvokeServiceException
    {
    	// The field list is checked before the data set, so a blank list fails even when the data
    	// is also empty.
    	if(StringUtils.isNullBlank(_fields)){
    		throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u6570\u636e/\u4fe1\u606f\u96c6\u914d\u7f6e\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
    	}
    	String[] aryField = StringUtils.splitString(_fields, ",");

        if (_dataSet.length < 1)
        {
            throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u6570\u636e/\u4fe1\u606f\u96c6\u4e0d\u80fd\u4e3a\u7a7a");
        }
        
        // Only row 0 is inspected. It needs at least one cell, a non-null first cell, and exactly
        // one cell per field; with fields "a,b,c", a row of two cells fails the last test.
        if (_dataSet[0].length < 1 || _dataSet[0][0] == null)
        {
            throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u6570\u636e/\u4fe1\u606f\u96c6\u4e0d\u80fd\u4e3a\u7a7a");
        }
        else if(_dataSet[0].length != aryField.length)
        {
            throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u6570\u636e/\u4fe1\u606f\u96c6\u4e0e\u914d\u7f6e\u5b57\u6bb5\u4e0d\u5339\u914d");
        }
    }
}
