package org.linphone.call;

import static com.lanralin.snapmobileandroid.TestEnvironment.await;
import static com.lanralin.snapmobileandroid.TestEnvironment.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.linphone.call.CallTest.tapText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.TestEnvironment;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBottomSheetBinding;
import com.lanralin.snapmobileandroid.fragments.ServerState;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsBottomSheetFragment;
import com.lanralin.snapmobileandroid.models.Domain;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.HashUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The caller's contact details, opened from the call screen's contacts sheet, and their actions. */
@RunWith(RobolectricTestRunner.class)
public class InCallContactTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Core core;

    @After
    public void endCalls() {
        if (core != null) core.terminateAllCalls();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (ActivityController<?> c : screens) try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
    }

    /** The details row (its binding) whose value reads this text. */
    private static ItemContactDetailsBottomSheetBinding row(View v, String value) {
        ItemContactDetailsBottomSheetBinding b = v == null ? null : DataBindingUtil.getBinding(v);
        if (b != null && b.getRoot().isShown() && value.contentEquals(b.subtitleText.getText())) return b;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ItemContactDetailsBottomSheetBinding f = row(((ViewGroup) v).getChildAt(i), value);
            if (f != null) return f;
        }
        return null;
    }

    /** Alice answers Bob's call and opens his details sheet from the call screen's contacts button. */
    private ContactDetailsBottomSheetFragment bobsSheet() throws Exception {
        return sheetFromCall(0, "Bob Brown");
    }

    /** Alice answers Bob's call and opens the details sheet of a contact on a tab of the call screen's contacts sheet. */
    private ContactDetailsBottomSheetFragment sheetFromCall(int tab, String name) throws Exception {
        TestEnvironment.logIn("alice@acme", "alice-pass-1");
        Robolectric.buildService(LinphoneService.class).create();
        core = LinphoneManager.getCore();

        // Bob calls; the notification's tap opens the incoming-call screen, where Alice answers.
        Call call = core.deliverIncomingCall("sip:102@acme.example", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(HashUtility.computeStringHash(call.getCallLog().getCallId()));
        ActivityController<CallIncomingActivity> ringing = Robolectric.buildActivity(CallIncomingActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        screens.add(ringing);
        assertTrue(await(() -> texts(ringing.get().getWindow().getDecorView()).contains("Bob Brown")));
        ringing.get().findViewById(R.id.answer_button).performClick();
        CallActivity inCall = CallTest.opened(CallActivity.class, screens);
        assertTrue(await(() -> call.getState() == Call.State.StreamsRunning));

        // The contacts button lists the coworkers (tab 0); tapping the contact on the tab opens its details sheet.
        inCall.findViewById(R.id.call_contacts).performClick();
        ((TabLayout) ShadowDialog.getLatestDialog().findViewById(R.id.call_contact_tabs)).getTabAt(tab).select();
        assertTrue(await(() -> tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name)));
        java.util.function.Supplier<androidx.fragment.app.Fragment> sheetOf = () -> inCall.getSupportFragmentManager().findFragmentByTag("DIALER");
        assertTrue(await(() -> sheetOf.get() instanceof ContactDetailsBottomSheetFragment
                && ((ContactDetailsBottomSheetFragment) sheetOf.get()).getDialog() != null && ((ContactDetailsBottomSheetFragment) sheetOf.get()).getDialog().isShowing()));
        return (ContactDetailsBottomSheetFragment) sheetOf.get();
    }

    @Test
    public void theCallersDetailsOpenFromTheCallScreenShowTheirRowsAndCallOrOpenAChat() throws Exception {
        ContactDetailsBottomSheetFragment sheet = bobsSheet();
        View details = sheet.getDialog().getWindow().getDecorView();
        String shown = texts(details);
        for (String text : new String[]{"Bob Brown", "Extension", "102", "Mobile", "(212) 555-0102", "Email", "bob@acme.example", "Edit contact"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }

        // Number rows carry the call and message buttons (emailIcon and mapIcon); the email row neither.
        ItemContactDetailsBottomSheetBinding extension = row(details, "102"), cell = row(details, "(212) 555-0102"), email = row(details, "bob@acme.example");
        assertEquals("Extension", extension.nameText.getText().toString());
        assertEquals("Email", email.nameText.getText().toString());
        assertTrue(extension.emailIcon.isShown() && extension.mapIcon.isShown() && cell.emailIcon.isShown());
        assertFalse(email.emailIcon.isShown() || email.mapIcon.isShown());

        // The cell row's call button calls Bob's cell beside the call in progress.
        cell.emailIcon.performClick();
        assertEquals(2, core.getCallsNb());
        assertEquals("2125550102", core.getCalls()[1].getRemoteAddress().getUsername().replaceAll("\\D", ""));
        core.getCalls()[1].terminate();
        assertTrue(await(() -> core.getCallsNb() == 1));

        // The extension row's message button opens the app on the chat with Bob.
        extension.mapIcon.performClick();
        assertTrue(CallActivity.openChatFromCall);
        LinphoneActivity chat = CallTest.opened(LinphoneActivity.class, screens);
        assertTrue(await(() -> chat.getNavController().getCurrentDestination() != null
                && chat.getNavController().getCurrentDestination().getId() == R.id.chatAndSMSDetailsFragment));
        assertEquals("102", ChatAndSMSDetailsFragment.contactNumber);
    }

    @Test
    public void theStarOnTheCallersSheetMakesThemAFavouriteOnTheServer() throws Exception {
        View star = bobsSheet().requireActivity().findViewById(R.id.contact_details_fab);
        assertTrue(star.getVisibility() == View.VISIBLE);
        star.performClick();
        assertTrue(await(() -> bobIsAFavourite()));
        star.performClick();
        assertTrue(await(() -> !bobIsAFavourite()));
    }

    @Test
    public void aSavedContactEditedElsewhereShowsItsNewEmailWhenTheCallScreenComesBack() throws Exception {
        // Dan's sheet is open from the favourites tab; his email is changed on the server and the contacts read again.
        ContactDetailsBottomSheetFragment sheet = sheetFromCall(1, "Dan Diaz");
        ActivityController<?> callScreen = screens.stream().filter(c -> c.get() == sheet.requireActivity()).findFirst().get();
        assertTrue(row(sheet.getDialog().getWindow().getDecorView(), "dan@example.org") != null);
        try {
            api("object=contact&action=update&contact_id=c1&email=dan@new.example");
            ServerContact.getInstance().getServerContactsVolley(sheet.requireContext(), Domain.getInstance().getResidential());
            assertTrue(await(() -> ServerContact.myContacts.stream().anyMatch(c -> c.getAllEmails().contains("dan@new.example"))));

            // Alice leaves the call screen and comes back: the sheet shows Dan's new email in place of the old one.
            callScreen.pause().resume();
            View details = sheet.getDialog().getWindow().getDecorView();
            assertTrue(texts(details), await(() -> row(details, "dan@new.example") != null));
            assertTrue(row(details, "dan@example.org") == null);
        } finally {
            api("object=contact&action=update&contact_id=c1&email=dan@example.org");
        }
    }

    /** What Alice's account holds on the server, changed through its API (as another of her devices would). */
    private static String api(String params) throws Exception {
        return ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params + "&domain=acme.example&user=101&format=json", new MutableInteger(), "test");
    }

    /** Whether the tags Alice keeps on the server for Bob name him a favourite. */
    private static boolean bobIsAFavourite() {
        try {
            List<JsonObject> rows = ServerState.rows("contact_tags", t -> ServerState.s(t, "owner").equals("101") && ServerState.s(t, "contact_id").equals("sub-102"));
            return !rows.isEmpty() && Arrays.stream(ServerState.s(rows.get(0), "tags").split(",")).anyMatch(t -> t.trim().equals("fav"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
