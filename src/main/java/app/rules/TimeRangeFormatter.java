/*
 * BiConsumer that turns one start/end time pair from an answering-rule JSON object into display
 * text and writes it into a shared result array at the given index. Keys ending in 1 or 3 mark a
 * start time. The matching end time sits under the same key with that digit replaced by 2 or 4.
 * Other keys, and start keys that are missing or empty, are skipped. Times are four-digit strings
 * parsed with the helper's 24-hour format and rendered with its 12-hour format.
 */
package app.rules;

import com.lanralin.snapmobileandroid.helpers.AnsweringRuleHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeRangeFormatter implements BiConsumer {
    private final JSONObject rule;
    private final String[] results;
    private final AnsweringRuleHelper helper;

    public TimeRangeFormatter(AnsweringRuleHelper helper, JSONObject jSONObject, String[] resultStrings) {
        this.helper = helper;
        this.rule = jSONObject;
        this.results = resultStrings;
    }

    @Override
    public final void accept(Object keyObj, Object resultIndexObj) {
        String key;
        String keyStart;
        String keyEnd;
        JSONObject jSONObject = rule;
        String[] resultStrings = results;
        key = (String) keyObj;
        Integer resultIndex = (Integer) resultIndexObj;

        AnsweringRuleHelper helper = this.helper;
        DateFormat apiFormat = helper.time24Format;
        DateFormat screenFormat = helper.time12Format;

        try {
            keyStart = "";
            keyEnd = "";
            if (!key.endsWith("1") && !key.endsWith("3")) {
                return;
            }
            if (jSONObject.has(key) && !jSONObject.getString(key).isEmpty()) {
                if (key.endsWith("1")) {
                    keyStart = jSONObject.getString(key);
                    // String.replace swaps every '1' in the key, not only the last character.
                    keyEnd = jSONObject.getString(key.replace("1", "2"));
                } else if (key.endsWith("3")) {
                    keyStart = jSONObject.getString(key);
                    keyEnd = jSONObject.getString(key.replace("3", "4"));
                }

                // A colon is inserted after the first two digits, so "0930" becomes "09:30" before
                // parsing.
                Date dateFrom = apiFormat.parse(keyStart.substring(0, 2) + ":" + keyStart.substring(2));
                Date dateTo = apiFormat.parse(keyEnd.substring(0, 2) + ":" + keyEnd.substring(2));
                // The first range for an index fills the slot, and later ranges for the same index
                // are appended on new lines.
                if (resultStrings[resultIndex] == null) {
                    resultStrings[resultIndex] = screenFormat.format(dateFrom) + " to " + screenFormat.format(dateTo);
                } else {
                    resultStrings[resultIndex] = resultStrings[resultIndex] + "\n" + screenFormat.format(dateFrom) + " to " + screenFormat.format(dateTo);
                }
            }

        } catch (JSONException | ParseException e) {
            // A missing end key or an unparseable time surfaces as an unchecked RuntimeException
            // wrapping the original.
            throw new RuntimeException(e);
        }
    }
}
