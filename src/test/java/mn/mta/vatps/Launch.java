// The start: launches MainActivity against the API stand-in as a device in Mongolian would and prints the visible texts of the screen.
package mn.mta.vatps;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Prints each screen state as text on standard output while tapping through the intro; it asserts
 * nothing, so it fails only on an exception.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mn")
public class Launch {

    /**
     * The last printed screen, kept so that a step that changes nothing prints nothing.
     */
    private String last = "";

    @Test
    public void launch() throws Exception {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // Settling runs the animations too: each frame moves Robolectric's clock on.
        Host.settle();
        print(activity, "start");
        // A fresh device shows the intro: the user taps its button through the pages to the start screen.
        Button next;
        // The button is looked up again after each tap, and the loop ends once the activity has no
        // getStarted view; tap counts from 1 for the printed step names.
        for (int tap = 1; (next = activity.findViewById(R.id.getStarted)) != null; tap++) {
            String label = next.getText().toString();
            next.performClick();
            Host.settle();
            print(activity, "tap " + tap + " on " + label);
        }
    }

    /**
     * Builds the text of the activity, then of the latest dialog if it is showing, then of the
     * latest toast, and prints it only when it differs from the previous print.
     */
    private void print(MainActivity activity, String step) {
        StringBuilder sb = new StringBuilder();
        walk(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("-- dialog:\n");
            walk(dialog.getWindow().getDecorView(), sb);
        }
        // The latest toast stays in later prints too, since its text is read again at each step.
        if (ShadowToast.getTextOfLatestToast() != null) sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        if (sb.toString().equals(last)) return;
        last = sb.toString();
        System.out.println("=== screen after " + step + ":\n" + last);
    }

    /**
     * EditText is checked before Button, and Button before TextView, since both are TextView
     * subclasses and would otherwise print as plain text.
     */
    private static void walk(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ViewPager) {
            ViewPager p = (ViewPager) v;
            // The current page is printed counting from 1.
            sb.append("[pages: ").append(p.getAdapter().getCount()).append(", showing ").append(p.getCurrentItem() + 1).append("]\n");
        }
        if (v.getId() == R.id.imgr_view) sb.append("[feed image]\n");
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            // An empty field shows its hint in parentheses; with no hint, the empty text is
            // printed.
            sb.append("[edit] ").append(e.getText().length() > 0 || e.getHint() == null ? e.getText() : "(" + e.getHint() + ")").append('\n');
        } else if (v instanceof Button) {
            sb.append("[button] ").append(((Button) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
