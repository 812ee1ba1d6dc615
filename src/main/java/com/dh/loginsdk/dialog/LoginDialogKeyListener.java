/*
 * Handles back key-down for LoginDialog2 by page. On the common page it steps back through web
 * history, and once that is used up it clears it and returns to main. The quick page returns to
 * main, and the main page closes the dialog.
 */
package com.dh.loginsdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginDialogKeyListener implements DialogInterface.OnKeyListener {
	private LoginDialog2 dialog;
	
	LoginDialogKeyListener(LoginDialog2 dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (this.dialog.pageState == LoginDialog2.PageState.Login_Common_state) {
				if (this.dialog.webView.canGoBack()) {
					this.dialog.webView.goBack();
				} else {
					this.dialog.clearWebHistory();
					this.dialog.showPage(LoginDialog2.PageState.Login_Main_state);
				}
			} else if (this.dialog.pageState == LoginDialog2.PageState.Login_Quick_state) {
				this.dialog.showPage(LoginDialog2.PageState.Login_Main_state);
			} else if (this.dialog.pageState == LoginDialog2.PageState.Login_Main_state) {
				this.dialog.closeDialog();
			}
			// Every back key-down is consumed here, so the dialog's default back handling does not
			// run for it.
			return true;
		}
		return false;
	}

}
