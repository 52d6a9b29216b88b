/*
 * Models one voicemail as a plain serializable record and holds the static binders that fill its
 * list row from these fields. Identity is the mailbox index: isSameVoicemail and hashCode use it
 * alone, while equals also compares every other field. A message whose transcription or folder
 * changed is therefore the same voicemail but not equal to the old copy. The date and initials
 * helpers derive display text and fall back rather than throw.
 */
package com.lanralin.snapmobileandroid.models;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A voicemail message (voicemail_table, keyed by its mailbox index): caller, "yyyy-MM-dd HH:mm:ss"
 * UTC record time, length in whole seconds, audio URL, transcription, whether it was forwarded,
 * and its folder type ("vmail/new", "vmail/save", "trash").
 */
public class Voicemail implements Serializable {
    public String fromName;
    public String recordTime;
    public String duration;
    public String vmailUrl;
    public String transcription;
    public String index;
    public String fromNumber;
    public boolean isForwarded;
    public String type;

    public Voicemail(String fromName, String recordTime, String duration, String vmailUrl, String fromNumber,
                     String transcription, String index, boolean isForwarded, String type) {
        this.fromName = fromName;
        this.recordTime = recordTime;
        this.duration = duration;
        this.vmailUrl = vmailUrl;
        this.fromNumber = fromNumber;
        this.transcription = transcription;
        this.index = index;
        this.isForwarded = isForwarded;
        this.type = type;
    }

    public String getTranscription() {
        // Never returns null, so callers can test for an empty transcription without a null check.
        return transcription == null ? "" : transcription;
    }

    /** The record time as a local medium date and short time, e.g. "Jan 31, 2024, 9:05 AM". */
    public String getReadableDate() {
        try {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The stored time is read as UTC and formatted in the device's zone and locale:
            // "2024-01-31 14:05:00" shown in a zone five hours behind UTC with a US locale gives
            // "Jan 31, 2024, 9:05 AM".
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(server.parse(recordTime));
        } catch (Exception e) {
            // A null time or a time in any other format is shown as stored, with null shown as "".
            return recordTime == null ? "" : recordTime;
        }
    }

    /** Initials of the caller's name; "" when the name is empty or only a number. */
    public String getSenderInitials() {
        StringBuilder initials = new StringBuilder();
        if (fromName != null) {
            // Takes the first character of up to two words that begin with a letter. "mary ann
            // lee" gives "MA" and "john 2 smith" gives "JS"; "+1 555 0100" gives "" because no
            // word starts with a letter.
            for (String part : fromName.trim().split("\\s+")) {
                if (!part.isEmpty() && Character.isLetter(part.charAt(0)) && initials.length() < 2) initials.append(part.charAt(0));
            }
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    public boolean isSameVoicemail(Voicemail other) {
        return other != null && Objects.equals(index, other.index);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Voicemail)) return false;
        Voicemail v = (Voicemail) o;
        return isSameVoicemail(v) && isForwarded == v.isForwarded && Objects.equals(type, v.type) && Objects.equals(fromName, v.fromName)
                && Objects.equals(fromNumber, v.fromNumber) && Objects.equals(recordTime, v.recordTime) && Objects.equals(duration, v.duration)
                && Objects.equals(vmailUrl, v.vmailUrl) && Objects.equals(transcription, v.transcription);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(index);
    }

    // Binding adapters of the voicemail row (item_voicemail).

    public static void setVoicemailDuration(TextView view, String seconds) {
        try {
            // formatElapsedTime shows minutes and seconds, adding hours when needed, after
            // surrounding blanks are trimmed: "125" shows "02:05" and "3725" shows "1:02:05".
            view.setText(DateUtils.formatElapsedTime(Long.parseLong(seconds.trim())));
        } catch (Exception e) {
            // A null or non-numeric value is shown as given instead of failing the bind.
            view.setText(seconds);
        }
    }

    public static void setForwardTextVisibility(TextView view, Voicemail voicemail) {
        view.setVisibility(voicemail != null && voicemail.isForwarded ? View.VISIBLE : View.GONE);
    }

    public static void setFromName(TextView view, String name, String number, boolean forwarded) {
        // A null or blank name falls back to the formatted number.
        view.setText(name != null && !name.trim().isEmpty() ? name : FormatPhoneNumber.format(number));
    }

    public static void setRecordTime(TextView view, String recordTime) {
        view.setText(TimestampHelper.formatTimestamp(view.getContext(), recordTime));
    }

    public static void setFullTranscription(TextView view, String transcription) {
        // The full transcription binds exactly like the short one.
        setTranscription(view, transcription);
    }

    public static void setTranscription(TextView view, String transcription) {
        view.setText(transcription);
        // Hidden for null or empty text; text made only of whitespace still shows.
        view.setVisibility(transcription == null || transcription.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static void setInitialPlayButton(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
