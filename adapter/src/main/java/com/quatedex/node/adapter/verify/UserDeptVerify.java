/*
 * Checks that a department value is made up only of ASCII digits and throws a parameter-error
 * InvokeServiceException otherwise.
 */
package com.quatedex.node.adapter.verify;

import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDeptVerify extends AbstractVerify
{
    private String _userDept;

    public UserDeptVerify(String userDept)
    {
        _userDept = userDept;
    }

    protected void process() throws InvokeServiceException
    {
    	// The whole string must be one or more digits: "042" passes, while an empty string or
    	// "12a" fails.
    	Pattern regex = Pattern.compile(CheckParam.getDeptForMatchExp());
		Matcher regexMatcher = regex.matcher(_userDept);
		if (!regexMatcher.matches()) 
		{
			throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, "\u5355\u4f4d\u9700\u8981\u6570\u5b57");
		}
    }
}
