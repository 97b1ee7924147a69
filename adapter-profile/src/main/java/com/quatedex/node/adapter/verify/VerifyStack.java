/*
 * Runs the added verifiers in insertion order; the first exception thrown stops the remaining
 * ones.
 */
package com.quatedex.node.adapter.verify;

import com.quatedex.pci.exception.InvokeServiceException;

import java.util.ArrayList;
import java.util.List;

public class VerifyStack implements IVerifyStack {
	private List verifiers = new ArrayList();

	public void verify() throws InvokeServiceException {
		// Read once, so verifiers added during this pass wait for the next call.
		final int len = verifiers.size();
		for (int i = 0; i < len; ++i) {
			final IVerify verify = (IVerify) verifiers.get(i);
			verify.verify();
		}
	}

	public void addVerifier(IVerify verify) {
		verifiers.add(verify);
	}
}
