// Stand-in for the code-scanner library's ScanMode: SINGLE stops the preview after the first code.
package com.budiyev.android.codescanner;

public enum ScanMode {
	SINGLE
}
