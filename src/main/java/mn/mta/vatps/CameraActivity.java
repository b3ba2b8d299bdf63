/*
 * Full-screen scanner that reads a code from the live camera preview or from a gallery image and
 * hands the text back through Shared.scannedData before finishing. Shared.cameraMode, set before
 * this screen starts, picks the prompt and which code lengths are accepted. Camera results arrive
 * in onDecoded and move to the UI thread, where qrScanned either finishes or restarts the preview;
 * gallery results arrive in onActivityResult and wait for the scan button. The camera is released
 * in onPause and restarted in onResume only while barcodeScanned is false, the flag these paths
 * share.
 */
package mn.mta.vatps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.ArrayList;

public class CameraActivity extends Activity implements DecodeCallback {

    private static final String TAG = "BHLOG";
    /**
     * Request code for the gallery pick; onActivityResult handles only results carrying this
     * value.
     */
    public static final int REQUEST_CAPTURE_IMAGE_SHUD_QR = 102;
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    /**
     * These four values are written in onSaveInstanceState and read back in onCreate; -1 is the
     * camera id used when none was saved.
     */
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;
    private int mCameraId = -1;
    private CodeScannerView mScannerView;
    private com.budiyev.android.codescanner.CodeScanner mCodeScanner;
    private TextView cameraInfo, scanned;
    /**
     * Text of the code being held; it reaches Shared.scannedData only when the screen finishes
     * with a result.
     */
    private String scannedData;
    private Result rawResult;
    /**
     * True once a code is held; it stops onResume from restarting the preview and gates the scan
     * button's click.
     */
    private boolean barcodeScanned = false;
    private Button scanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        // These give the same values as the branch above: false flash and true autofocus when no
        // bundle was saved.
        mFlash = isFlashOn(savedInstanceState);
        mAutoFocus = isAutoFocusOn(savedInstanceState);

        setContentView(R.layout.camera_activity);

        // The frame is looked up by view tag, not id; the scanner view is added into it below.
        LinearLayout contentFrame = (LinearLayout) findByTag("toshiba");

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.circle_bounce);

        final ImageButton attachButton = (ImageButton) findViewById(R.id.attach_button);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachButton.startAnimation(myAnim);
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, REQUEST_CAPTURE_IMAGE_SHUD_QR);
            }
        });


        // Shared must be initialized before its fonts in Shared.tf are read further down.
        Shared.init(CameraActivity.this);
        cameraInfo = (TextView) findViewById(R.id.cameraInfo);

        // Default prompt; each mode check below replaces it for its own modes, and any mode
        // without a check keeps it.
        cameraInfo.setText(getString(R.string.scan));

        if (Shared.cameraMode == 2 || Shared.cameraMode == 3) {
            cameraInfo.setText("QR код уншуулна уу !");
        }

        if (Shared.cameraMode == 4 || Shared.cameraMode == 9) {
            cameraInfo.setText("Иргэний үнэмлэхний QR кодыг уншуулна уу !");
        }

        if (Shared.cameraMode == 7) {
            cameraInfo.setText("Та QR код уншуулна уу !");
        }

        if (Shared.cameraMode == 10) {
            cameraInfo.setText("Та бүртгэлийн цэгийн QR код уншуулна уу !");
        }

        if (Shared.cameraMode == 12) {
            cameraInfo.setText("Та иргэний үнэмлэхний QR код уншуулна уу !\n\nИргэн та нэвтрэх кодоо санахгүй байгаа тохиолдолд иргэний үнэмлэхний QR кодыг уншуулан 12 оронтой дугаараар (ТТД) нэвтрэх боломжтой боллоо.");
        }



        cameraInfo.setTypeface(Shared.tf[2]);
        // The scanner view is built in code; the camera itself starts later, when onResume calls
        // recoverCamera.
        mScannerView = new CodeScannerView(this);
        mCodeScanner = new CodeScanner(this, mScannerView);
        mCodeScanner.setAutoFocusEnabled(true);
        mCodeScanner.setFlashEnabled(false);
        mCodeScanner.setDecodeCallback(this);
        // SINGLE stops decoding after one result. The preview restarts through recoverCamera, or in
        // mode 4 after a code that is passed over.
        mCodeScanner.setScanMode(ScanMode.SINGLE);
        mCodeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        mCodeScanner.setFormats(CodeScanner.ALL_FORMATS);

        contentFrame.addView(mScannerView);
        sendToBack(mScannerView);

        scanned = (TextView) findViewById(R.id.scanned);

        scanButton = (Button) findViewById(R.id.scan_button);
        // Disabled until a gallery image or a mode 1 decode yields a code; the click handler also
        // checks barcodeScanned before finishing.
        scanButton.setEnabled(false);
        scanButton.setTypeface(Shared.tf[2]);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeScanned) {
                    Shared.scannedData = scannedData;
                    finish();
                }
            }
        });

        Button closeButton = (Button) findViewById(R.id.close);
        closeButton.setTypeface(Shared.tf[2]);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves mode 3 and an empty result in Shared for whatever reads them once this
                // screen has finished.
                Shared.cameraMode = 3;
                Shared.scannedData = "";
                finish();
            }
        });


    }

    /**
     * Copies every pixel into an ARGB int array, binarizes it with HybridBinarizer and, with no
     * hints set, lets MultiFormatReader try its default formats. Returns the decoded text, or null
     * when no code is found. A 640 by 480 bitmap needs an array of 307200 ints.
     */
    public static String readQRImage(Bitmap bMap) {
        String contents = null;

        int[] pixels = new int[bMap.getWidth() * bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'pixels' array
        bMap.getPixels(pixels, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));


        MultiFormatReader reader = new MultiFormatReader();


        try {
            Result result = reader.decodeWithState(bitmap);
            contents = result.getText();
        } catch (NotFoundException e) {
            Log.d("d", "ddd = Notfound " + e.getMessage());
        }

        return contents;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_IMAGE_SHUD_QR && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {

                String QRRawContent = null;
                try {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    // decodeStream gives null for data it cannot decode; readQRImage then throws
                    // on the null bitmap, and the catch leaves the content null.
                    Bitmap srcBitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    QRRawContent = readQRImage(srcBitmap);
                    Log.d("d", "ddd = " + QRRawContent);
                } catch (Exception e) {
                    // An image that cannot be opened or read is told as one with no code.
                    e.printStackTrace();
                }

                // Success only arms the scan button; the user must press it to return the text.
                if (QRRawContent != null) {
                    barcodeScanned = true;
                    scanButton.setEnabled(true);
                    scannedData = QRRawContent;
                    cameraInfo.setText("Таны баримтыг амжилттай уншлаа\n ИЛГЭЭХ товч дарна уу!");
                    scanned.setGravity(Gravity.CENTER);
                    scanButton.setVisibility(View.VISIBLE);
                    cameraInfo.setTextColor(getResources().getColor(R.color.green_bg));
                } else {
                    scanButton.setVisibility(View.GONE);
                    cameraInfo.setText("Баримтын мэдээллийг уншиж чадсангүй !");
                    cameraInfo.setTextColor(getResources().getColor(R.color.red_bg));
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back leaves an empty result in Shared and closes with no transition animation.
        Shared.scannedData = "";
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a code is held, because recoverCamera would reset barcodeScanned and drop
        // that pending result.
        if (!barcodeScanned) {
            Log.d(TAG, "onResume recover");
            recoverCamera();
        }
    }

    @Override
    public void onDecoded(final Result result) {
        // The scanner calls back off the UI thread, so the result is kept in a field and the
        // handling is posted to the UI thread, where views may be changed and finish called.
        rawResult = result;

        runOnUiThread(qrScanned);
    }

    /**
     * Acceptance by mode: 9 and 4 take 12-character codes, 7 takes 36 or 12, and 10 takes 36. In
     * modes 9, 7 and 10, other lengths fall through to the final branch and are accepted. Mode 1
     * always finishes. Mode 4 passes over other lengths and scans on.
     */
    private Runnable qrScanned = new Runnable() {
        @Override
        public void run() {
            Log.d("d", "shared mode = " + Shared.cameraMode);
            Log.d("d", "shared mode = " + rawResult.getText());

            if (Shared.cameraMode == 9 && rawResult.getText().length() == 12) {
                Shared.scannedData = rawResult.getText();
                finish();
                return;
            }

            if (Shared.cameraMode == 7) {
                if (rawResult.getText().length() == 36) {
                    Shared.scannedData = rawResult.getText();
                    finish();
                    return;
                } else if (rawResult.getText().length() == 12) {
                    Shared.scannedData = rawResult.getText();
                    finish();
                    return;
                }
            }

            if (Shared.cameraMode == 10 && rawResult.getText().length() == 36) {
                Shared.scannedData = rawResult.getText();
                finish();
                return;
            }

            // In mode 1 every code ends the screen: a listed length finishes at once, and any
            // other length is still stored and finished through the barcodeScanned check below.
            // Example: a 20-character code skips the first if, sets barcodeScanned to true, then
            // reaches finish.
            if (Shared.cameraMode == 1) {

                if (rawResult.getText().length() == 12 ||
                        rawResult.getText().length() == 32 ||
                        rawResult.getText().length() == 36 ||
                        rawResult.getText().length() == 45) {
                    scannedData = rawResult.getText();
                    Shared.scannedData = scannedData;
                    finish();
                }

                barcodeScanned = true;
                scanButton.setEnabled(true);
                scannedData = rawResult.getText();
                cameraInfo.setText("Таны баримтыг амжилттай уншлаа\n ИЛГЭЭХ товч дарна уу!");
                scanned.setGravity(Gravity.CENTER);
                scanButton.setVisibility(View.VISIBLE);
                if (barcodeScanned) {
                    Shared.scannedData = scannedData;
                    finish();
                }
            } else if (Shared.cameraMode == 4) {
                if (rawResult.getText().length() == 12) {
                    scannedData = rawResult.getText();
                    Shared.scannedData = scannedData;
                    finish();
                } else {
                    // SINGLE stopped the preview at this code: start it again for the next one.
                    mCodeScanner.startPreview();
                }
            } else {
                // Modes with no rule above, such as 2, 3 and 12, accept text of any length here.
                scannedData = rawResult.getText();
                Shared.scannedData = scannedData;
                finish();
            }
        }
    };

    /**
     * Restarts the preview and clears barcodeScanned so the next decode is handled. The scanned
     * label is emptied only when its text is under 50 characters; longer text stays.
     */
    protected void recoverCamera() {
        Log.d(TAG, "Camera recovered");
        mCodeScanner.startPreview();
        if(scanned.getText().length() < 50) {
            scanned.setText("");
        }
        barcodeScanned = false;
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause; onResume reopens it through
        // recoverCamera.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreate.
        super.onSaveInstanceState(outState);
        outState.putBoolean(FLASH_STATE, mFlash);
        outState.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        outState.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        outState.putInt(CAMERA_ID, mCameraId);
    }

    /**
     * Searches from the window's content root, so a view anywhere in the layout with that tag is
     * found; gives null when none has it.
     */
    public View findByTag(String tag) {
        return findViewById(android.R.id.content).findViewWithTag(tag);
    }


    private void sendToBack(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = 0;
        int count = parent.getChildCount();
        index = parent.indexOfChild(view);
        for (int i = 0; i < count; i++) {
            if (i != index) {
                parent.bringChildToFront(parent.getChildAt(i));
            }
        }
    }

    /**
     * A null bundle or a missing key gives false.
     */
    public static boolean isFlashOn(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(FLASH_STATE, false);
    }

    /**
     * A null bundle or a missing key gives true.
     */
    public static boolean isAutoFocusOn(Bundle savedInstanceState) {
        return savedInstanceState == null || savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
    }
}
