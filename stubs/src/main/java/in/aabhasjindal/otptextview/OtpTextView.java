// Stand-in for the OtpTextView library (not served by any registry), written from its callers: a
// numeric entry field for a one-time code, usable from layout XML. The code is its text (a run types it
// with setText); showError shows the digits in red and resetState restores their colour.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpTextView extends EditText {

    private final ColorStateList normalColors;

    public OtpTextView(Context context) {
        this(context, null);
    }

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        normalColors = getTextColors();
    }

    public String getOTP() {
        return getText().toString();
    }

    public void showError() {
        setTextColor(Color.RED);
    }

    public void resetState() {
        setTextColor(normalColors);
    }
}
