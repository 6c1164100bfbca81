/*
 * Keeps the last shown progress dialog in a static field, so any caller can dismiss it with
 * stopProgressDlg.
 */
package fensaro.wxManager.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDlgUtil {

	private static ProgressDialog progressDlg;

	public static void showProgressDlg(String message, Activity activity) {
		progressDlg = ProgressDialog.show(activity, null, message);
	}

	public static void stopProgressDlg() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			// Clearing the field turns a second stop into a no-op.
			progressDlg = null;
		}
	}
}
