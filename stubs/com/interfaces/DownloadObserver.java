// Stand-in for the EasyLinkedIn library's DownloadObserver (com.interfaces), which no registry
// serves: EasyLinkedIn.getUserInfo reports to it.
package com.interfaces;

public interface DownloadObserver {
	void onDownloadingStart();

	void onDownloadingComplete(Object data);

	void onDownloadFailure(Object errorData);
}
