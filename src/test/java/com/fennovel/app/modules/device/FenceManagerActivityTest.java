/*
 * Opens the user's fence manager from the Me tab and checks the one fence the demo user has. The
 * test then deletes that fence through the confirm dialog and waits for the reloaded list to be
 * empty. button walks a view tree to find a Button by its exact text, so the dialog's OK is found
 * by label rather than by id.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FenceManagerActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * Depth first: the view itself is checked before its children, and the first match in child
     * order wins; null means none, and the caller's performClick would then throw.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theUsersFencesAreListedAndOneIsDeletedForGood() throws Exception {
        MainActivity main = AppHost.demo(server);
        main.findViewById(R.id.main_rb_me).performClick();
        // Idling the main looper lets the Me tab's content attach so its fence row can be clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_fence_layout).performClick();
        FenceManagerActivity screen = Robolectric.buildActivity(FenceManagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.fence_manager_activity_listview);
        // Polled because the fences arrive from the server.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        // getView builds a row view straight from the adapter, so it can be read and clicked
        // without the list laying it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Depot", ((TextView) row.findViewById(R.id.fence_item_name)).getText().toString());
        assertEquals("Circle  300 m", ((TextView) row.findViewById(R.id.fence_item_detail)).getText().toString());

        // The row's delete button opens a confirm dialog, and only OK deletes.
        row.findViewById(R.id.fence_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        button(confirm.getWindow().getDecorView(), "OK").performClick();
        // the list comes from the server again: the fence stays deleted
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

    }
}
