// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): the answer to an image upload.
package com.mi.mimsgsdk.callback;

import com.mi.mimsgsdk.service.aidl.RetValue;

public interface UploadImageCallback {
	/** retCode 0 is success, with the uploaded image's URL in retMsg. */
	void onResponse(RetValue retValue);
}
