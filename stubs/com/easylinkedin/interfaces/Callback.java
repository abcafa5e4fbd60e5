// Stand-in for the EasyLinkedIn library's authorization callback, which no registry serves.
// onSucess is misspelt as the app calls it.
package com.easylinkedin.interfaces;

public interface Callback {
	void onSucess(Object data);

	void onFailure();
}
