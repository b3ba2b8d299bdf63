// Stand-in for the code-scanner library's CodeScanner: decodes with zxing the frames its view is handed.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CodeScanner {

	public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(BarcodeFormat.values());

	private final MultiFormatReader reader = new MultiFormatReader();
	private DecodeCallback decodeCallback;
	private ScanMode scanMode = ScanMode.SINGLE;
	private boolean previewing;

	public CodeScanner(Context context, CodeScannerView view) {
		view.scanner = this;
		setFormats(ALL_FORMATS);
	}

	/**
	 * Ignored here; the library's CodeScanner applies auto focus to the camera.
	 */
	public void setAutoFocusEnabled(boolean enabled) {
	}

	/**
	 * Ignored here; the library switches the camera's flash.
	 */
	public void setFlashEnabled(boolean enabled) {
	}

	public void setAutoFocusMode(AutoFocusMode mode) {
	}

	public void setDecodeCallback(DecodeCallback callback) {
		decodeCallback = callback;
	}

	public void setScanMode(ScanMode mode) {
		scanMode = mode;
	}

	public void setFormats(List<BarcodeFormat> formats) {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
	}

	public void startPreview() {
		// Only sets a flag here; the library opens the camera and starts its preview.
		previewing = true;
	}

	public void releaseResources() {
		previewing = false;
	}

	/** Decodes one frame on the calling (main) thread; a frame with no code is passed over. */
	void decode(Bitmap frame) {
		if (!previewing) {
			return;
		}
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
		} catch (NotFoundException e) {
			return;
		}
		if (scanMode == ScanMode.SINGLE) {
			previewing = false;
		}
		if (decodeCallback != null) {
			decodeCallback.onDecoded(result);
		}
	}
}
