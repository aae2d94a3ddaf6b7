package org.alratro.maktabaahmadiamuslima;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void mainScreenShowsEmptyMessageThenRegisteredCategory() {
        grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_library);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_lib_msg).getVisibility());

        DBHelper.getInstance(activity).addBook(catalogueBook(101, 11, "Sample Book One", ""), null);
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        Category top = (Category) list.getAdapter().getItem(0);
        assertEquals(1, top.getMJCN());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(top.getName(), ((TextView) row.findViewById(R.id.library_item_name)).getText().toString());
    }

    @Test
    public void researchScreenOpensWithItsTitle() {
        ResearchActivity activity = Robolectric.buildActivity(ResearchActivity.class).setup().get();
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        assertTrue(title.getText().toString().equalsIgnoreCase(activity.getString(R.string.action_research)));
    }
}
