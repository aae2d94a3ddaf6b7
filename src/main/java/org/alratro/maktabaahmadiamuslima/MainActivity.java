/*
 * Hosts the library's main screen: a list of categories and books that the adapter fills from the
 * shared database helper, with context and options menus that open other screens or change stored
 * data. Startup applies theme and locale, then runs init() once storage permission is held, either
 * at once or from the permission callback. init() starts the automatic import and, at most once
 * per calendar day, a background catalogue sync whose finish time is stored in Settings.
 * Confirmation dialogs get the Urdu font in their show listeners, and delete actions update the
 * database before the list.
 */
package org.alratro.maktabaahmadiamuslima;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.adapter.LibraryAdapter;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;

/**
 * Each dialog here is built first and styled in its show listener, because its buttons and message
 * view exist only once it is shown.
 */
public class MainActivity extends AppCompatActivity{

    private ListView listView;
    private List<LibraryItem> libraryItems;
    private LibraryAdapter itemsAdapter;
    private DBHelper db;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 200;
    // Set when the first launch has to ask for storage before its download-list update.
    private boolean firstLaunchSyncPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate() and setContentView(), so the views inflated
        // below are created with it.
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_main);

        // Either requests permission, which leaves init() to onRequestPermissionsResult(), or
        // calls init() right away, so init() runs on one of the two paths.
        grantStoragePermissions();

        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.app_name).toUpperCase(Locale.getDefault()));

        db = DBHelper.getInstance(getApplicationContext());
        itemsAdapter = new LibraryAdapter(this, db);
        listView = (ListView) findViewById(R.id.list_library);
        listView.setEmptyView(findViewById(R.id.tv_empty_lib_msg));
        listView.setAdapter(itemsAdapter);
        // The adapter is both the list's data source and its tap handler, so taps are resolved
        // against the same items it shows.
        listView.setOnItemClickListener(itemsAdapter);
        // Long presses on rows then go to onCreateContextMenu() and onContextItemSelected().
        registerForContextMenu(listView);

        Button downloadButton = (Button) findViewById(R.id.download_books);
        downloadButton.setOnClickListener(view -> {
            offerOldOrNewDownloader();
        });

        Button importButton = (Button) findViewById(R.id.import_books);
        importButton.setOnClickListener(view -> {
            MaktabaUtils.importBooks(this);
        });

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // The flag is cleared before the permission check, so this block runs only on the very
        // first launch. If the permission is missing, only the request is made here, and the grant
        // callback runs the sync along with init.
        if(pref.getBoolean("isFirstTime", true)){
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstTime", false);
            editor.apply();
            //Do something at first launch
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                firstLaunchSyncPending = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }else {
                updateSyncBookTable("bookSyncDB.sql");
            }
        }

    }

    /**
     * Formats today as dd-MM-yyyy and parses it back, which drops the time of day, so a sync
     * stored earlier the same day compares equal and gives false. A stored date one day earlier
     * compares greater and gives true. Any parse failure, such as a stored value not in that
     * pattern, is caught and leaves the result false.
     */
    private boolean shouldSyncToday() {
        boolean shouldUpdate = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date currentDate = dateFormat.parse( dateFormat.format( new Date() ) );
            Date lastSyncDate = dateFormat.parse(Settings.getInstance().getLastSyncDate());
            if (currentDate.compareTo(lastSyncDate)>0) {
                shouldUpdate = true;
            }
        } catch (Exception ex) {
        }
        return shouldUpdate;
    }

    private void exitApp(){

        // The dialog can't be dismissed by tapping outside; only OK, which finishes the activity,
        // or Cancel, which just closes the dialog, ends it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.exit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, (dialog1, which) -> finish())
                .setNegativeButton(R.string.action_cancel, null)
                .create();
        alertDialog.setOnShowListener(dialog -> {
            Typeface typeface = MaktabaUtils.getUrduFont(getApplicationContext());
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);
            TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
            alertMessage.setTypeface(typeface);
        });
        alertDialog.show();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The long-pressed row's position indexes the adapter, so the menu matches the item shown
        // in that row.
        LibraryItem item = itemsAdapter.getItem(info.position);
        if(item instanceof Book) {

            final Book book = (Book) item;

            // Books whose getMJBT() is 1, and every book below Lollipop, get the Unicode menu;
            // other books on Lollipop and later get the PDF menu.
            if(book.getMJBT() == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                getMenuInflater().inflate(R.menu.menu_context_book_unicode, menu);
            }else{
                getMenuInflater().inflate(R.menu.menu_context_book_pdf, menu);
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                // Below Lollipop the Unicode viewer entry is taken out, so those devices see only
                // the remaining book actions.
                menu.removeItem(R.id.menu_unicode_viewer);
            }
        }
        else{
            getMenuInflater().inflate(R.menu.menu_context_category, menu);
        }
        MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final LibraryItem libraryItem = itemsAdapter.getItem(adapterContextMenuInfo.position);
        Intent intent;
        switch (item.getItemId()){
            // Deleting only shows the confirmation dialog here; the break then passes the item on
            // to the superclass.
            case R.id.menu_action_delete:
                shouldDeleteItem(libraryItem);
                break;
            case R.id.menu_action_search:
                intent = new Intent(this, SearchActivity.class);
                // The item is wrapped in an ArrayList so it can travel as a Serializable extra and
                // limit the search to that one item.
                ArrayList<LibraryItem> searchScope = new ArrayList<>();
                searchScope.add(itemsAdapter.getItem(adapterContextMenuInfo.position));
                intent.putExtra(Constants.SEARCH_SCOPE, searchScope);
                startActivity(intent);
                return true;
            case R.id.menu_pdf_viewer:
                MaktabaUtils.openPDFActivity(this, (Book)libraryItem, 1);
                return true;
            case R.id.menu_unicode_viewer:
                MaktabaUtils.openUnicodeAcitivty(this, (Book)libraryItem, 1, null);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    private void shouldDeleteItem(final LibraryItem libraryItem){

        // The checkbox in the inflated layout decides whether the item's PDF files are deleted
        // along with its database entry.
        View alertView = View.inflate(this, R.layout.dialog_alert_delete, null);
        final CheckBox cb = (CheckBox) alertView.findViewById(R.id.checkbox);
        cb.setText("کیا آپ پی ڈی ایف فائلز بھی ختم کرنا چاہتے ہیں؟");

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("کیا آپ واقعی ["+libraryItem.getName()+"] ختم کرنا چاہتے ہیں").setView(alertView)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database is changed first and the adapter after, so the row leaves
                        // the list only once db.deleteItem() has been called; Cancel changes
                        // nothing.
                        db.deleteItem(libraryItem, cb.isChecked());
                        itemsAdapter.remove(libraryItem);
                        itemsAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.action_cancel, null)
                .create();
        alertDialog.setOnShowListener(dialog -> {
            Typeface typeface = MaktabaUtils.getUrduFont(getApplicationContext());
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);
            TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
            alertMessage.setTypeface(typeface);
        });
        alertDialog.show();
    }



    @Override
    public void onBackPressed() {
        // A positive getMJCN() on the adapter's current category sends Back to the adapter's
        // back(); zero or below asks whether to leave the app.
        if(itemsAdapter.getCategory().getMJCN()>0){
            itemsAdapter.back();
        }else {
            exitApp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MaktabaUtils.applyFontForMenu(menu, getApplicationContext());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cases that build an Intent set itemClicked, so the download, sync and delete
        // cases act directly and startActivity() is never given the null intent.
        boolean itemClicked = false;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                intent = new Intent(this, FavoriteActivity.class);
                itemClicked = true;
                break;
            case R.id.action_recent_books:
                intent = new Intent(this, RecentBooksActivity.class);
                itemClicked = true;
                break;
            case R.id.action_download:
                offerOldOrNewDownloader();
                break;
            case R.id.action_find_book:
                intent =  new Intent(this, FindBookActivity.class);
                itemClicked = true;
                break;
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                itemClicked = true;
                break;
            case R.id.action_about:
                intent = new Intent(this, AboutActivity.class);
                itemClicked=true;
                break;
            case R.id.action_update_syncbook:

                // Both sync entries pass a file name to the same database update, one for each of
                // the two file names used here.
                updateSyncBookTable("bookSyncDB.sql");
                break;
            case R.id.action_deobandi_syncbook:
                updateSyncBookTable("AddDeobandiBooks.sql");
                break;
            case R.id.action_delete_other_books:
                deleteOtherBooks();
                break;
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_the_app)+" -->>  https://play.google.com/store/apps/details?id=org.alratro.maktabaahmadiamuslima");
                sendIntent.setType("text/plain");
                // Wraps the plain-text share in a system chooser so the user picks the app to send
                // it with.
                intent = Intent.createChooser(sendIntent, null);
                itemClicked=true;
                break;
            case R.id.action_more_apps:
                Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                itemClicked=true;
                break;
            case R.id.action_search:
                intent = new Intent(this, SearchActivity.class);
                itemClicked = true;
                break;
        }

        if(itemClicked){
            startActivity(intent);
        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // Rebuilds the list for the category being shown each time the activity returns to the
        // front, so it reads the database's current state instead of keeping the list built at
        // creation.
        itemsAdapter.initialize(itemsAdapter.getCategory().getMJCN());
        super.onResume();
    }

    /**
     * A non-static inner class, so it can call the activity's methods and context while it runs.
     */
    public class HttpRequestTask extends AsyncTask<Void,Void,String> {
        private HttpRequestTask() {
        }

        /**
         * Runs on a background thread: categories, authors and publishers are added, books
         * removed, then new books added, each through WebServiceRequest. updateLastSync() is
         * called after these steps whatever addNewBooks() returns.
         */
        @Override
        public String doInBackground(Void... params) {
            WebServiceRequest webServiceRequest = new WebServiceRequest(getApplicationContext());
            webServiceRequest.addNewCategories();
            webServiceRequest.addNewAutors();
            webServiceRequest.addNewPublishers();
            webServiceRequest.removeBooks();
            final boolean addNewBooks = webServiceRequest.addNewBooks();
            updateLastSync();

            // Dialogs must be built on the UI thread, so the result is posted there; a dialog
            // appears only when addNewBooks() returned true.
            runOnUiThread(new Runnable() {
                public void run() {
                    if(addNewBooks){
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(MainActivity.this.getResources().getString(R.string.books_available_msg));
                        builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                            Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
                            // REORDER_TO_FRONT brings an existing DownloadActivity forward instead
                            // of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        });
                        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {

                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(dialog -> {
                            Typeface typeface = MaktabaUtils.getUrduFont(getApplicationContext());
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);
                            TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
                            alertMessage.setTypeface(typeface);
                        });
                        alertDialog.show();
                    }
                }
            });
            return "";
        }
    }

    /**
     * Stores today's date in the same dd-MM-yyyy pattern that shouldSyncToday() parses, so the
     * next check on the same day gives false.
     */
    public void updateLastSync() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date currentDate = new Date();
        String strCurrentDate = dateFormat.format(currentDate);
        Settings.getInstance().setLastSyncDate(strCurrentDate);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android delivers when the request is interrupted, is
        // ignored here.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                // init() runs first, then the first-launch update that onCreate() deferred, and
                // the flag is cleared so that update runs only once.
                this.init();
                if (firstLaunchSyncPending) {
                    firstLaunchSyncPending = false;
                    updateSyncBookTable("bookSyncDB.sql");
                }
            }else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // This is true only after an earlier denial without "don't ask again", and then
                // the explanation is shown, whose button issues the request once more. After a
                // permanent denial nothing further happens.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                    // Title and message are fixed Urdu strings rather than resources, and this
                    // dialog is shown without the Urdu font setup the other dialogs use.
                    dialog.setMessage("یہ اجازت کتب ڈاؤن لوڈ کرنے کے لئے ضروری ہے").setTitle("ضروری اجازت");

                    dialog.setPositiveButton("ٹھیک", (dialog1, which) -> {
                        // Issues the same request code, so the answer comes back to this method
                        // again.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    });
                    dialog.show();
                }
            }
        }

    }
    /**
     * Public and also called from onCreate() at startup; when permission is missing, the grant
     * path in onRequestPermissionsResult() takes over the init() call.
     */
    public void grantStoragePermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }else {
            init();
        }

    }

    private void init() {
       Settings settings = Settings.getInstance();
        // An empty storage location only brings up a hint to pick one in settings; the import and
        // sync below still start.
        if(settings.getStorageLocation().isEmpty()){
            Toast.makeText(this, R.string.select_storage_from_settings, Toast.LENGTH_LONG).show();
        }
        // The import task gets the application context plus this activity.
        new ImportRunnerAuto(getApplicationContext(), this).execute();
        // The catalogue sync runs at most once a day, once storage access is held.
        if (shouldSyncToday()) new HttpRequestTask().execute();
    }

    /**
     * Always passes false with the given file name to the shared DBHelper instance, so the menu
     * entries differ only in the file they choose.
     */
    private void updateSyncBookTable(String syncBooksFilename) {
        DBHelper.getInstance(this).updateSyncBookTable(this, false, syncBooksFilename);
    }

    private void deleteOtherBooks(){
        // The delete runs only on the positive button; both buttons close the dialog themselves.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_delete)
                .setMessage(R.string.delete_dialog_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    DBHelper.getInstance(MainActivity.this).deleteOtherBooks();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .create()
                .show();

    }

    /**
     * Both choices start a new screen, and since the dialog can't be cancelled, one of the two
     * downloaders is always opened: the positive button opens Category_Activity and the negative
     * one DownloadActivity.
     */
    private void offerOldOrNewDownloader() {

        //This dialog offers the user to try new downloader.
        final AlertDialog.Builder newBooksBuilder = new AlertDialog.Builder(MainActivity.this);
        newBooksBuilder.setMessage(
                R.string.open_new_downloader).setCancelable(false).setPositiveButton("جی ہاں", (dialog, which) -> {
            startActivity(new Intent((MainActivity.this), Category_Activity.class));


        }).setNegativeButton("نہیں", (dialog, which) -> {

                    startActivity(new Intent((MainActivity.this), DownloadActivity.class));

                }
        );
        AlertDialog newBooksDialog = newBooksBuilder.create();
        newBooksDialog.setOnShowListener(dialog -> {
            Typeface typeface = MaktabaUtils.getUrduFont(getApplicationContext());
            newBooksDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeface);
            newBooksDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeface);
            TextView alertMessage = (TextView) newBooksDialog.findViewById(android.R.id.message);
            alertMessage.setTypeface(typeface);
        });
        newBooksDialog.show();
    }

}
