/*
 * Sends feedback from the Me tab: the test opens MainActivity with demo data, taps the feedback
 * row, builds OpinionActivity from the intent that was started, and submits twice, first blank and
 * then with text. A blank entry leaves the screen open with a prompt; real text closes it with a
 * thank-you toast.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    private static void send(OpinionActivity opinion, String text) {
        View root = opinion.getWindow().getDecorView();
        ArrayList<View> hint = new ArrayList<>();
        root.findViewsWithText(hint, "Suggestion", View.FIND_VIEWS_WITH_TEXT);
        // Finds the form by layout position: the first view whose text contains "Suggestion"
        // (findViewsWithText matches case-insensitively), two levels up, must hold the EditText as
        // child 1; a layout change breaks this cast, and no match makes get(0) throw.
        android.view.ViewGroup form = (android.view.ViewGroup) hint.get(0).getParent().getParent();
        ((EditText) form.getChildAt(1)).setText(text);
        AppHost.clickText(root, "Submit");
    }

    @Test
    public void feedbackIsSentFromTheMeTabAndAnEmptyOneRefused() throws Exception {
        MainActivity main = AppHost.demo(server);
        AppHost.meTab(main);
        main.findViewById(R.id.mine_feedback_layout).performClick();
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class, AppHost.nextScreen(main)).setup().get();
        // Whitespace only is refused like an empty entry and the screen stays open.
        send(opinion, "  ");
        assertEquals("Please describe your suggestion or problem", ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());
        send(opinion, "The alarm sound is too quiet");
        assertTrue(AppHost.waitFor(opinion::isFinishing));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }
}
