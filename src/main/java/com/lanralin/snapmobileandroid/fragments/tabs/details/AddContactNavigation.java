/*
 * Callback that receives the NumberType the user picked and opens the add-contact screen prefilled
 * with a number and that type. The id given at construction decides both how target is cast and
 * which navigation action runs: id 0 is the call-history details path, and any other id is the
 * voicemail details path. Both paths put the number under "number" and the type under "numberType"
 * in a Bundle.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;

import androidx.navigation.NavController;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.helpers.NumberType;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.linphone.LinphoneActivity;

public final class AddContactNavigation implements Function1 {
    /** Selects which screen the add-contact navigation starts from. */
    public final int id;
    public final Object target;
    public AddContactNavigation(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                final AddNewContactClickListener anonymousClass7 = (AddNewContactClickListener) this.target;
                NumberType numberType = (NumberType) obj;
                CallHistoryDetailsFragment callHistoryDetailsFragment = anonymousClass7.fragment;
                NavController navController = ((LinphoneActivity) callHistoryDetailsFragment.requireActivity()).getNavController();
                Bundle bundle = new Bundle();
                // The call-history number is passed as stored, while the voicemail path formats
                // its number first.
                bundle.putString("number", callHistoryDetailsFragment.callHistory.number);
                bundle.putParcelable("numberType", numberType);
                navController.navigate(R.id.fromCallHistoryDetailsToAddContactFragment, bundle);
                break;
            default:
                VoicemailDetailsFragment voicemailDetailsFragment = (VoicemailDetailsFragment) this.target;
                NumberType numberType2 = (NumberType) obj;
                String formattedNumber = FormatPhoneNumber.format(voicemailDetailsFragment.voicemail.fromNumber);
                NavController navController2 = ((LinphoneActivity) voicemailDetailsFragment.requireActivity()).getNavController();
                Bundle bundle2 = new Bundle();
                bundle2.putString("number", formattedNumber);
                bundle2.putParcelable("numberType", numberType2);
                navController2.navigate(R.id.fromVoicemailDetailsFragmentToAddContactFragment, bundle2);
                break;
        }
        // Unit is returned only because Function1 must return a value.
        return Unit.INSTANCE;
    }
}
