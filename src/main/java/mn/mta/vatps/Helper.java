/*
 * Builds Android views in code that show and edit detail fields and receipt lines. Each public
 * builder makes a new LinearLayout holding a label and a value view, styled with Shared.tf[2],
 * with sizes given in sp and padding converted from dp, and returns it for the caller to attach.
 * The edit-text and spinner builders pass each user change to the supplied Callback as it happens.
 * getReceiptDetail combines the private getLinearLayout and getDetailTextView into a vertical
 * block of HTML-formatted text rows. No state is kept between calls.
 */
package mn.mta.vatps;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mn.mta.vatps.dto.Detail;

public class Helper {

    /**
     * Puts the label and value side by side. Both have width 0 with weights 1 and 2, so the label
     * takes a third of the row and the value two thirds. The value wraps to at most four lines.
     */
    public static LinearLayout getDetailText(Context context, String label, String value) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(context);
        TextView valueView = new TextView(context);
        // dpToPx(int) uses the system display metrics and rounds the result, so at density 2.0 the
        // 3 dp padding becomes 6 px.
        int p = dpToPx(3);

        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        labelView.setText(label);
        labelView.setTypeface(Shared.tf[2]);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.gray_bg));
        labelView.setPadding(p, p, p, p);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        valueView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
        valueView.setText(value);
        valueView.setTextColor(ContextCompat.getColor(context, R.color.dash_bl));
        valueView.setSingleLine(false);
        valueView.setMaxLines(4);
        valueView.setTypeface(Shared.tf[2]);
        valueView.setPadding(p, p, p, p);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        linearLayout.addView(labelView);
        linearLayout.addView(valueView);

        return linearLayout;
    }

    /**
     * Stacks the label above a single-line numeric input. value is the starting text and hint
     * shows while the field is empty.
     */
    public static LinearLayout getDetailEditText(Context context, String label, String hint, final String value, final Callback<String> result) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(0), 0, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView labelView = new TextView(context);
        labelView.setTypeface(Shared.tf[2]);
        EditText valueView = new EditText(context);
        int p = dpToPx(5);
        int p2 = dpToPx(10);
        valueView.setTypeface(Shared.tf[2]);

        labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        labelView.setText(label);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.gray_bg));
        labelView.setPadding(p, p, p, p);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        valueView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        valueView.setHint(hint);
        valueView.setText(value);
        valueView.setTextColor(ContextCompat.getColor(context, R.color.dash_bl));
        valueView.setSingleLine(true);
        valueView.setPadding(p2, p2, p2, p2);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard, but the text still reaches the callback
        // as a String.
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The watcher is attached after setText(value), so the starting value is not reported.
        // Only later edits reach result.
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text after every change, not just the changed part. This
                // includes the empty string when the field is cleared.
                result.callback(s.toString());
            }
        });
        valueView.setBackground(ContextCompat.getDrawable(context, R.drawable.input_text));

        linearLayout.addView(labelView);
        linearLayout.addView(valueView);

        return linearLayout;
    }

    /**
     * Lays out the label and a Spinner at weights 1 and 2, like getDetailText. The choices come
     * from the cats string-array resource.
     */
    public static LinearLayout getDetailSpinner(Context context, String label, String value, final Callback<Integer> result) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(context);
        Spinner valueView = new Spinner(context);
        int p = dpToPx(5);

        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        labelView.setText(label);
        labelView.setHint("Сонгох");
        labelView.setTypeface(Shared.tf[2]);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.gray_bg));
        labelView.setPadding(p, p, p, p);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        valueView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));

        // Each closed entry is drawn with R.layout.item. The open list uses the platform's
        // simple_spinner_dropdown_item, which is set on the adapter below.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, R.layout.item, context.getResources().getStringArray(R.array.cats));
        valueView.setAdapter(adapter);
        // Preselects the entry whose text equals value.
        valueView.setSelection(adapter.getPosition(value));
        valueView.setBackgroundResource(R.drawable.arrow);
        valueView.setBackground(ContextCompat.getDrawable(context, R.drawable.input_text));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valueView.setPadding(0, 0, 0, 0);
        valueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reports the zero-based index into the cats array, not the entry's text. The
                // caller must map the index back itself.
                result.callback(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        linearLayout.addView(labelView);
        linearLayout.addView(valueView);

        return linearLayout;
    }

    /**
     * Uses the given context's display metrics and returns the unrounded float. The int overload
     * below rounds instead.
     */
    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Needs no Context because it reads Resources.getSystem(). The result is rounded to the
     * nearest pixel, so 5 dp at density 2.75 gives 13.75, which becomes 14.
     */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * id must name a drawable resource, since ContextCompat.getDrawable resolves it against
     * context.
     */
    public static void setBackground(Context context, View view, int id) {
        view.setBackground(ContextCompat.getDrawable(context, id));
    }

    /**
     * Builds a receipt line in four rows: the product name in bold across the full width, city tax
     * and VAT in two equal columns, quantity and unit price in two equal columns, then the amount
     * across the full width. Each getter result is joined to its label by string concatenation, so
     * a null value shows as the text null.
     */
    public static LinearLayout getReceiptDetail(Context context, Detail detail) {
        LinearLayout mainLayout = new LinearLayout(context);
        int p = dpToPx(5);
        mainLayout.setPadding(p, p, p, p);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The <b> tags around the name are parsed by Html.fromHtml in getDetailTextView, so only
        // the name shows in bold and the label prefix stays regular.
        mainLayout.addView(getDetailTextView(context, "Барааны нэр: <b>" + detail.getProductName() + "</b>", 1));

        // Both children of this row are created with fullWidth 0. Each gets width 0 and weight 1,
        // so they split the row in half.
        LinearLayout subLayout1 = getLinearLayout(context, LinearLayout.HORIZONTAL);
        subLayout1.addView(getDetailTextView(context, "НХАТ: " + detail.getCityTax(), 0));
        subLayout1.addView(getDetailTextView(context, "НӨАТ: " + detail.getVatAmount(), 0));
        mainLayout.addView(subLayout1);

        LinearLayout subLayout2 = getLinearLayout(context, LinearLayout.HORIZONTAL);
        subLayout2.addView(getDetailTextView(context, "Тоо хэмжээ: " + detail.getPrdQuantity(), 0));
        subLayout2.addView(getDetailTextView(context, "Нэгжийн үнэ: " + detail.getUnitPrice(), 0));
        mainLayout.addView(subLayout2);

        // Passing 1 makes the amount span the whole card width instead of taking a column.
        mainLayout.addView(getDetailTextView(context, "Үнэ: " + detail.getAmount(), 1));

        return mainLayout;
    }

    /**
     * orientation is passed straight to setOrientation, so it must be LinearLayout.HORIZONTAL or VERTICAL.
     */
    private static LinearLayout getLinearLayout(Context context, int orientation) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(orientation);

        return linearLayout;
    }

    // fullWidth == 1: full-width row; otherwise an equally weighted column
    private static TextView getDetailTextView(Context context, String html, int fullWidth) {
        TextView textView = new TextView(context);
        // The weighted branch only divides space when the parent is horizontal, which is how
        // getReceiptDetail uses it.
        textView.setLayoutParams(fullWidth == 1 ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setTypeface(Shared.tf[2]);
        // The text is parsed as HTML. Markup such as <b> is rendered, and plain labels appear as
        // written.
        textView.setText(Html.fromHtml(html));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_bg));
        return textView;
    }
}
