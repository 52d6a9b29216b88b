/*
 * Phone-number entry field that keeps the raw dial string in unformattedNumber and, once that
 * string reaches 7 characters, shows a formatted version produced by libphonenumber's
 * AsYouTypeFormatter. Text enters through setNumber, appendChar or a clipboard paste. A paste
 * URL-decodes the clip, then convertToPhoneNumber maps letters to digits and strips other
 * characters before the result goes to setNumber. unformattedNumber and the formatter share state
 * and must be reset together, which setNumber and clear do. Every text change clears
 * displayedName, notifies the dialer fragment and reruns autoSizeText, which bisects for the
 * largest font that fits both the hint and the current text.
 */
package org.linphone.views;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("AppCompatCustomView")
public class AddressText extends EditText {
    /**
     * Raw dial string as typed or pasted. The visible text equals it only below 7 characters.
     */
    public String unformattedNumber = "";
    public final AsYouTypeFormatter formatter;
    /**
     * Scratch Paint reused by fitTextSize, so trial sizes never change the paint the view draws
     * with.
     */
    public final Paint measurePaint;
    /**
     * Read by callers after the field is filled. onTextChanged resets it to null on every change,
     * including the ones setText makes inside this class.
     */
    public String displayedName;
    public DialerBottomSheetFragment dialerBottomSheetFragment;

    // Were characters removed by the last conversion to a phone number
    public boolean charsRemoved = false;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        formatter =
                PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().getCountry());

        measurePaint = new Paint();
        measurePaint.set(this.getPaint());
    }

    public void setDisplayedName(String name) {
        displayedName = name;
    }

    public String getDisplayedName() {
        return displayedName;
    }

    private String getHintText() {
        // The resource string is the fallback when no hint is set. autoSizeText uses this text as
        // the ceiling for the font size.
        String hint = getContext().getString(R.string.address_bar_hint);
        if (getHint() != null) {
            hint = getHint().toString();
        }

        return hint;
    }

    /**
     * number must not be null. It is trimmed before use. Up to 6 characters are shown as typed;
     * longer input is replayed one character at a time into the cleared formatter through
     * formatter.inputDigit.
     */
    public void setNumber(String number) {
        unformattedNumber = number.trim();

        AsYouTypeFormatter formatter = this.formatter;
        // Clearing first lets the loop below replay the whole number from a blank formatter. Each
        // setText fires onTextChanged and a resize.
        formatter.clear();
        setText("");

        // Example: for "5551234" (7 chars) every digit goes through inputDigit and the last
        // returned string stays shown, while "12345" is shown unchanged.
        if (unformattedNumber.length() > 6) {
            for (int i = 0; i < unformattedNumber.length(); i++) {
                setText(formatter.inputDigit(unformattedNumber.charAt(i)));
            }
        } else {
            setText(unformattedNumber);
        }
    }

    public String getUnformattedNumber() {
        return unformattedNumber.trim();
    }

    public final void clear() {
        unformattedNumber = ""; // Clean last number
        formatter.clear(); // Clean formatter
        setText("");
    }

    /**
     * At exactly 7 characters the whole number is replayed through formatter.inputDigit. After that only
     * the newest character is fed, so the formatter must already hold the first 7. Below 7 the raw
     * text is shown.
     */
    public final void appendChar(char c) {
        // If setNumber already fed more than 6 characters, the formatter holds them, so the 8th
        // and later characters continue from that state.
        unformattedNumber += c;
        if (unformattedNumber.length() == 7) {
            for (int i = 0; i < unformattedNumber.length(); i++) {
                setText(formatter.inputDigit(unformattedNumber.charAt(i)));
            }
        } else {
            if (unformattedNumber.length() > 7) {
                setText(formatter.inputDigit(unformattedNumber.charAt(unformattedNumber.length() - 1)));
            } else {
                setText(unformattedNumber);
            }
        }
    }

    @Override
    /** Triggers @ onTextChanged() */
    public final boolean onTextContextMenuItem(int id) {
        // Only paste is intercepted; other menu actions keep EditText's behaviour. A paste never
        // inserts the clip at the cursor: it replaces the whole field through setNumber.
        if (id == android.R.id.paste) {
            String pasteData = "";
            ClipboardManager clipboardManager =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                Log.d("SMA-1761", "onTextPasted: Mime type " + clipData.getDescription());

                if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || clipData
                                .getDescription()
                                .hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    // Only item 0 of the clip is read.
                    if (clipData.getItemAt(0).getText() != null) {
                        pasteData = clipData.getItemAt(0).coerceToText(getContext()).toString();
                    } else {
                        Log.d("SMA-1761", "onTextPasted: Get text returned null");
                    }
                } else {
                    Log.d(
                            "SMA-1761",
                            "onTextPasted: pasted text is not plain text nor html text: "
                                    + clipData.getDescription().toString());
                }
            }

            Log.d("SMA-1761", "onTextPasted: Pasted data: " + pasteData);

            // Set text only if there is something to be set
            boolean textFound = false;
            // An empty or unreadable clipboard leaves the field untouched and returns false, so
            // nothing is pasted.
            if (!pasteData.equals("")) {
                try {
                    // '+' is escaped before decoding so URLDecoder does not turn it into a space.
                    // For example, "%2B1+555" becomes "%2B1%2B555", which decodes to "+1+555".
                    if (pasteData.contains("%")) {
                        pasteData =
                                URLDecoder.decode(
                                        pasteData.replace("+", "%2B"),
                                        StandardCharsets.UTF_8.name());
                    }
                    pasteData = convertToPhoneNumber(pasteData);
                } catch (Exception e) {
                    Log.d("AddressText", "decodeString: " + e);
                }
                Log.d("AddressText", "after converting uri to number decodeString: " + pasteData);
                textFound = true;

                unformattedNumber = pasteData;
                Log.d(
                        "SMA-1761",
                        "onTextPasted: Formatted pasted data: "
                                + unformattedNumber);
                setNumber(unformattedNumber);

                setNumber(unformattedNumber);
            }

            if (charsRemoved || !textFound) {
                charsRemoved = false;
            }

            return textFound;
        } else {
            return super.onTextContextMenuItem(id);
        }
    }

    /**
     * Works in two passes: letters are mapped to digits, then every character outside 0-9 * + # ,
     * ; is dropped. As a side effect it sets charsRemoved.
     */
    public final String convertToPhoneNumber(String aData) {
        // Replace letters with their respective phone number values, to handle vanity numbers
        Log.d("SMA-1761", "convertToPhoneNumber: " + aData);

        if (!StringUtils.isEmpty(aData)
                && !StringUtils.isEmpty(
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz")) {
            final int length = aData.length();
            final StringBuilder sb = new StringBuilder(length);
            boolean replacedLetters = false;
            for (int i = 0; i < length; i++) {
                final char ch = aData.charAt(i);
                // A letter's index in the 52-letter string picks the character at the same index
                // of the digit table, so case does not matter: 'c' at index 28 gets the same table
                // character as 'C' at index 2.
                final int pos =
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                                .indexOf(ch);
                if (pos >= 0) {
                    if (pos < 52) {
                        sb.append(
                                "2223334445556667777888999922233344455566677778889999"
                                        .charAt(pos));
                    }
                    replacedLetters = true;
                } else {
                    sb.append(ch);
                }
            }
            if (replacedLetters) {
                aData = sb.toString();
            }
        }

        Log.d("SMA-1761", "convertToPhoneNumber: Replacing chars for " + aData);

        // Remove letters and special characters
        String replacedChars = aData;
        try {
            // Example: "(555) 123-4567" becomes "5551234567", and charsRemoved becomes true.
            replacedChars = aData.replaceAll("[^0-9*+#,;]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("SMA-1761", "convertToPhoneNumber: Replaced chars for " + aData);

        // Check if string was changed by conversion
        charsRemoved = !replacedChars.equals(aData);

        Log.d(
                "SMA-1761",
                "decodeString: Removed letters and special characters (\"@\", \".\", \",\", \"(\", \")\", \"-\"): "
                        + replacedChars);

        return replacedChars;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Any text change drops a previously shown contact name, so callers must set displayedName
        // after they change the text.
        displayedName = null;
        autoSizeText(getWidth(), getHeight());

        // Enable/disable the add contact button in the popup
        if (dialerBottomSheetFragment != null) {
            dialerBottomSheetFragment.updateAddContactEnabled();
        }

        Log.d("SMA-1761", "onTextChanged: " + text);

        // Pass upwards
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change resizes. A height change alone keeps the current size until the next
        // text change or measure pass.
        if (w != oldw) {
            autoSizeText(getWidth(), getHeight());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is taken from the spec's size whatever its mode, and the height comes from
        // super's measurement. The text size is recomputed before the dimensions are committed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.getMeasuredHeight();

        autoSizeText(width, height);
        this.setMeasuredDimension(width, height);
    }

    public final void autoSizeText(int parentWidth, int parentHeight) {
        // Before layout the width is 0, so nothing is sized.
        if (parentWidth <= 0) return;

        // Now that we know the parent's dimensions, we can decide on the ideal textsize
        String text = this.getHintText();
        float hintTextSize =
                fitTextSize(
                        parentWidth,
                        parentHeight,
                        text);

        text = this.getText().toString();
        float actualTextSize =
                fitTextSize(
                        parentWidth,
                        parentHeight,
                        text);
        // The smaller size wins, so the text never grows beyond the size at which the hint fits.
        // For empty text measureText gives 0, so only the height limits it and the hint size is
        // used.
        if (actualTextSize < hintTextSize) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, actualTextSize);
        } else {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        }
    }

    public final float fitTextSize(
            int parentWidth,
            int parentHeight,
            String text) {
        int contentWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = parentHeight - getPaddingTop() - getPaddingBottom();

        TextPaint copyPaint = getPaint();

        // keep a copy of the paint to avoid affecting GUI. Using Paints.set(Paint src) method
        Paint myFontMeasure = measurePaint;
        // Copies the drawing paint's current settings on each call, so measurements follow the
        // current typeface.
        myFontMeasure.set(copyPaint);

        // initialize min and max values
        float lo = 2.0f;
        float hi = 90.0f;
        float mid;

        // perform bisection search
        while ((hi - lo) > 0.5f) {
            mid = (hi + lo) / 2;
            myFontMeasure.setTextSize(mid);
            if (myFontMeasure.measureText(text) >= contentWidth || mid >= contentHeight) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        // lo is the largest size found to fit, and never below 2 px.
        return lo;
    }

    public void setDialerBottomSheetFragment(DialerBottomSheetFragment dialerBottomSheetFragment) {
        this.dialerBottomSheetFragment = dialerBottomSheetFragment;
    }
}
