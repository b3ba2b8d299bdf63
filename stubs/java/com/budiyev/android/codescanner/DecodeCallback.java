// Stand-in for the code-scanner library's DecodeCallback (the library drives the camera, a device).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {

	void onDecoded(Result result);
}
