/*
 * Robolectric tests of the start-up screens. They cover the main library list going from its empty
 * message to one top category once a book is registered, the first-launch storage permission flow
 * and the download-list update that follows the grant, and the research screen's action bar title.
 * Helpers such as grantStorage, catalogueBook, app and ok come from TestSupport.
 */
package org.alratro.maktabaahmadiamuslima;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Pausing and resuming the screen makes it rebuild the list from the database, which now
        // holds the new book.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        // The list shows categories, not books: its only row is a Category whose MJCN is 1.
        Category top = (Category) list.getAdapter().getItem(0);
        assertEquals(1, top.getMJCN());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(top.getName(), ((TextView) row.findViewById(R.id.library_item_name)).getText().toString());
    }

    @Test
    public void firstLaunchExplainsADeniedStoragePermissionThenUpdatesTheDownloadListOnTheGrant() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // With the rationale flag on, a denial shows an explanation instead of asking again. The
        // last request therefore stays the same object until ok() confirms the explanation.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        ok();
        assertTrue(shadowOf(activity).getLastRequestedPermission() != asked);

        grantStorage();
        // Reporting the grant starts the download-list update as request 0 on the shadow
        // DownloadManager.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://cdn.books.example/mobile-books/bookSyncDB.sql", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void researchScreenOpensWithItsTitle() {
        ResearchActivity activity = Robolectric.buildActivity(ResearchActivity.class).setup().get();
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        // Compared ignoring case, as screens here may put an upper-cased title in the action bar,
        // as AboutActivity does.
        assertTrue(title.getText().toString().equalsIgnoreCase(activity.getString(R.string.action_research)));
    }
}
