// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): a result code and message.
package com.mi.mimsgsdk.service.aidl;

public class RetValue {
	public int retCode;
	public String retMsg;

	public RetValue(int retCode, String retMsg) {
		this.retCode = retCode;
		this.retMsg = retMsg;
	}
}
