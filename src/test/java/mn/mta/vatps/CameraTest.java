/*
 * Exercises CameraActivity as MainActivity starts it: the camera permission request, the prompt
 * for each Shared.cameraMode, a code read from a frame handed to the CodeScannerView, an image
 * picked from the gallery, and closing without a result. The scanned text travels back through the
 * static Shared.scannedData, which setUp clears along with Shared.handle before building
 * MainActivity. open() takes the intent MainActivity started, pauses MainActivity and builds
 * CameraActivity from that intent; back() resumes MainActivity, which then shows the scanned text
 * in its user_name field. frame and pick feed it bitmaps made by qr().
 */
package mn.mta.vatps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mn.mta.vatps.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.barcode.util.QRCodeEncoder;
import com.budiyev.android.codescanner.CodeScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The civil-ID text encoded into the test QR codes and expected back in the login page's name
     * field.
     */
    static final String CIVIL_ID = "123456789012";

    /**
     * Kept as a controller so MainActivity can be paused while the camera runs and resumed
     * afterwards.
     */
    ActivityController<MainActivity> main;
    MainActivity a;
    CameraActivity cam;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Shared.handle = null;
        Shared.scannedData = "";
        prefs().edit().putString("introC", "true").commit();
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        a = main.get();
        Host.settle();
    }

    @Test
    public void scanQrAsksForTheCameraThenPromptsForEachMode() throws Exception {
        a.findViewById(R.id.civilLogin).performClick();
        // Without the permission, the click asks for CAMERA instead of opening the scanner;
        // Robolectric records that request as a started activity whose action is
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once granted and answered, MainActivity goes on to start CameraActivity, which open()
        // picks up.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        open();
        assertTrue(prompt().startsWith("Та иргэний үнэмлэхний QR код уншуулна уу !"));
        String idPrompt = "Иргэний үнэмлэхний QR кодыг уншуулна уу !";
        // Shared.cameraMode is set before each new CameraActivity is built, since the prompt
        // depends on it; modes 2 and 3 share a prompt, as do 4 and 9.
        Object[][] modes = {{1, a.getString(R.string.scan)}, {2, "QR код уншуулна уу !"}, {3, "QR код уншуулна уу !"},
                {4, idPrompt}, {9, idPrompt}, {7, "Та QR код уншуулна уу !"}, {10, "Та бүртгэлийн цэгийн QR код уншуулна уу !"}};
        for (Object[] m : modes) {
            Shared.cameraMode = (Integer) m[0];
            cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
            assertEquals("mode " + m[0], m[1], prompt());
        }
    }

    @Test
    public void aScannedCodeComesBackToTheLoginPage() throws Exception {
        scanCivilId();
        frame(qr(CIVIL_ID));
        // A decoded civil ID finishes the camera at once; the login page only shows it after
        // MainActivity resumes.
        assertTrue(cam.isFinishing());
        back();
        assertEquals(CIVIL_ID, a.user_name.getText().toString());
    }

    @Test
    public void aPickedImageIsReadAndSent() throws Exception {
        scanCivilId();
        Button send = cam.findViewById(R.id.scan_button);
        // The send button stays disabled until an image has been read.
        assertFalse(send.isEnabled());
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A blank white image decodes to nothing: the prompt says so and the send button is
        // hidden.
        pick(blank);
        assertEquals("Баримтын мэдээллийг уншиж чадсангүй !", prompt());
        assertEquals(View.GONE, send.getVisibility());
        pick(qr(CIVIL_ID));
        assertEquals("Таны баримтыг амжилттай уншлаа\n ИЛГЭЭХ товч дарна уу!", prompt());
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertTrue(cam.isFinishing());
        back();
        assertEquals(CIVIL_ID, a.user_name.getText().toString());
    }

    @Test
    public void closeAndBackReturnNothing() throws Exception {
        scanCivilId();
        cam.findViewById(R.id.close).performClick();
        assertTrue(cam.isFinishing());
        // Close and back both finish the camera with Shared.scannedData still empty, so the login
        // field stays empty too.
        assertEquals("", Shared.scannedData);
        back();
        assertEquals("", a.user_name.getText().toString());
        scanCivilId();
        cam.onBackPressed();
        assertTrue(cam.isFinishing());
        assertEquals("", Shared.scannedData);
    }

    @Test
    public void civilIdModeScansOnPastAnotherCode() throws Exception {
        Shared.cameraMode = 4;
        cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // In mode 4, a QR that is not a civil ID leaves the camera open; the next frame carrying
        // the ID finishes it.
        frame(qr("https://receipt.example/1"));
        assertFalse(cam.isFinishing());
        frame(qr(CIVIL_ID));
        assertTrue(cam.isFinishing());
        assertEquals(CIVIL_ID, Shared.scannedData);
    }

    /** The login page's civil-ID button opens the scanner (mode 12) while the start screen waits. */
    void scanCivilId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.civilLogin).performClick();
        open();
    }

    void open() {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
        // MainActivity is paused while the camera is up, so that back() makes it resume.
        main.pause();
        cam = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
    }

    void back() throws Exception {
        main.resume();
        Host.settle();
    }

    String prompt() {
        return ((TextView) cam.findViewById(R.id.cameraInfo)).getText().toString();
    }

    /** What the camera sees: the scanner view is handed a frame. */
    void frame(Bitmap b) {
        // The scanner view is looked up among the children of the view tagged toshiba; frame(b)
        // passes it the bitmap as if the camera had seen it.
        ViewGroup frame = (ViewGroup) cam.findByTag("toshiba");
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof CodeScannerView) ((CodeScannerView) frame.getChildAt(i)).frame(b);
        }
    }

    /** attach_button, then the gallery hands back the image. */
    void pick(Bitmap b) {
        cam.findViewById(R.id.attach_button).performClick();
        Intent pickIntent = shadowOf(cam).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        assertEquals("image/*", pickIntent.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI ends in the PNG's byte count, so images of different sizes get different URIs;
        // the content resolver then serves the PNG bytes for that URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + png.size());
        shadowOf(cam.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The gallery's answer comes back as RESULT_OK with the URI as its data, which is what the
        // activity reads the image from.
        shadowOf(cam).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static Bitmap qr(String text) throws Exception {
        // A 240-pixel QR image of the given text.
        return new QRCodeEncoder(text, null, "TEXT_TYPE", "QR_CODE", 240).encodeAsBitmap();
    }
}
