/*
 * Checks ListComponents against a RecyclerView placed in a plain activity's container. The first
 * test fetches the components for "module1" through GetComponents, feeds them to the list's
 * update, and then deletes one. The second test checks that init copes with a null activity and
 * with a saved state that holds no layout. Both tests build their views through the shared
 * container helper.
 */
package ru.ixbeza.lib.Component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.App;
import ru.ixbeza.lib.API.Select.GetComponents;
import ru.ixbeza.lib.R;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    /**
     * Reads the row's code and name views and joins them with one space, so the first component
     * reads "C1 Component 1".
     */
    private static String row(RecyclerView list, int position) {
        android.view.View row = App.row(list, position);
        return ((TextView) row.findViewById(R.id.textviewCode)).getText() + " " + ((TextView) row.findViewById(R.id.textviewName)).getText();
    }

    /** An activity's container holding the list, as a screen of the caller's lays it out. */
    private static LinearLayout container() {
        // The App instance is discarded at once, so only its constructor's side effects matter
        // before the activity is built.
        new App();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        // The id must be R.id.listComponents, because the tests find the list under that id and
        // init receives only the container.
        list.setId(R.id.listComponents);
        container.addView(list);
        return container;
    }

    @Test
    public void listShowsTheServersComponentsAndDeletesOne() {
        LinearLayout container = container();
        Activity activity = (Activity) container.getContext();
        RecyclerView list = container.findViewById(R.id.listComponents);
        activity.setContentView(container);

        ListComponents components = new ListComponents(activity);
        // A null saved state means a fresh start, so init sets the list up from nothing.
        components.init(null, container);
        new GetComponents(activity, components::update).start("module1");
        // The fetch's result may arrive after start returns, so the test polls until the adapter
        // holds all three rows before it reads any of them.
        App.waitFor("the components", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("C1 Component 1", row(list, 0));
        assertEquals("C3 Component 3", row(list, 2));

        // Deleting the first component updates the adapter at once, so no wait is needed: the
        // count drops from 3 to 2 and C2 moves up to position 0.
        components.deleteComponent(components.getComponents().get(0));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("C2 Component 2", row(list, 0));
    }

    @Test
    public void noActivityOrASavedStateWithoutTheLayoutDoesNotCrash() {
        LinearLayout container = container();
        Activity activity = (Activity) container.getContext();
        RecyclerView list = container.findViewById(R.id.listComponents);

        // With no activity, init returns null instead of throwing.
        assertNull(new ListComponents(null).init(null, container));
        // A Bundle with no saved layout in it still gets the container back, and the list still
        // gets a LinearLayoutManager.
        assertEquals(container, new ListComponents(activity).init(new Bundle(), container));
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
    }
}
