/*
 * Checks a card ID string and throws InvokeServiceException with a parameter-error type when it
 * fails.
 */
package com.quatedex.node.adapter.verify;

import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardIdVerify extends AbstractVerify
{
    private final static int CARD_ID_LENGTH = 18;
    private String _cardId;

    public CardIdVerify(String cardId)
    {
        _cardId = cardId;
    }

    protected void process() throws InvokeServiceException
    {
    	// The pattern is checked first: one or more ASCII letters, digits or spaces, so an empty
    	// ID fails here.
    	Pattern regex = Pattern.compile(CheckParam.getCardIdForMatchExp());
		Matcher regexMatcher = regex.matcher(_cardId);
		if (!regexMatcher.matches()) 
		{
			throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u8eab\u4efd\u8bc1\u9700\u8981\u6570\u5b57\u548c\u82f1\u6587\u5b57\u6bcd");
		}
        // Length is checked only after the pattern passes. A 19-character alphanumeric ID fails
        // here, while one of exactly 18 passes.
        if (_cardId.length() > CARD_ID_LENGTH)
        {
            throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u8eab\u4efd\u8bc1\u957f\u5ea6\u4e0d\u80fd\u5927\u4e8e18\u4f4d");
        }
    }
}
