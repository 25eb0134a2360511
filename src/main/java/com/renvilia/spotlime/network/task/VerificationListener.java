/*
 * Callbacks fired before and after asking for or sending a verification code.
 */
package com.renvilia.spotlime.network.task;

public interface VerificationListener {
	
	public void doBeforeAskingCode();
	public void doAfterAskingCode();
	public void doBeforeSendingVerificationCode();
	public void doAfterSendingVerificationCode();

}
