package com.quatedex.node.adapter.verify;

/**
 * A check that also collects further checks and runs them as one.
 */
public interface IVerifyStack extends IVerify
{
    public void addVerifier(IVerify verify);
}
