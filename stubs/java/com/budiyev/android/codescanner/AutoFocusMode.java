// Stand-in for the code-scanner library's AutoFocusMode (no camera to focus here).
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
	SAFE
}
