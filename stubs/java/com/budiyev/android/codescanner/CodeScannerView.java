// Stand-in for the code-scanner library's CodeScannerView: no camera preview; it is handed frames instead.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

	CodeScanner scanner;

	public CodeScannerView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	/** A camera frame: the scanner decodes it while its preview runs. */
	public void frame(Bitmap frame) {
		if (scanner != null) {
			scanner.decode(frame);
		}
	}
}
