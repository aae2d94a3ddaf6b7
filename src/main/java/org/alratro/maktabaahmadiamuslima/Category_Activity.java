/*
 * Shows one level of the category tree stored in the local database and lets the user start bulk
 * downloads of a category's books. Each instance lists the children of the category number it
 * received in its intent bundle. Tapping a child opens a new instance of this screen for that
 * child, while a level with no children forwards to BooksActivity and then closes. The list is
 * built only once write-storage permission is confirmed, either at once or in the permission
 * callback. A long press opens a bottom sheet whose choice is stored in objCat and is_allBooks,
 * which the download runnable reads on a worker thread after the user confirms.
 */
package org.alratro.maktabaahmadiamuslima;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.alratro.maktabaahmadiamuslima.Utils.ThemeUtil;
import org.alratro.maktabaahmadiamuslima.Utils.Tools;
import org.alratro.maktabaahmadiamuslima.adapter.AdapterListSectioned;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.model.LibraryItem;

public class Category_Activity extends BaseActivity {

    private View parent_view;
    private RecyclerView recyclerView;
    private AdapterListSectioned mAdapter;
    CardView search_bar;
    List<Category> catagoriesList = new ArrayList<>();
    /**
     * Category number whose children are listed. 0 is the default when no bundle arrives; it marks
     * the top level and also triggers the long-press hint toast in onCreate.
     */
    int p_mjcn = 0;
    String type = "اقسام";
    /**
     * Static, so it holds the category number of the most recently created instance; every
     * onCreate overwrites it.
     */
    public static int BASE_CATEGORY;
    Context appContext;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    TextView title;
    /**
     * Set to true once initComponent has loaded the list, so that onResume does not act on an
     * empty list before loading has happened.
     */
    boolean isBacked = false;
    /**
     * objCat and is_allBooks are set by the bottom sheet buttons and read by runnable when a
     * confirmed download starts. The runnable captures these fields, not the arguments given to
     * showDownloadDialog, so they must be assigned before the dialog's Yes button is pressed.
     */
    Category objCat = new Category();
    boolean is_allBooks = false;
    Runnable runnable = () -> downloadBooks(objCat, is_allBooks);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setupThemeActivity(this,getWindow(),false);

        setContentView(R.layout.activity_category);

        appContext = getApplicationContext();
        parent_view = findViewById(android.R.id.content);

        // Extras arrive under Constants.DATA, the same "data" key that initComponent uses when it
        // starts a child instance. Without a bundle the top level and the default name stay.
        Bundle bundle = getIntent().getBundleExtra(Constants.DATA);
        if (bundle != null) {
            p_mjcn = bundle.getInt("P_mjcn");
            type = bundle.getString("p_maktaba_name", "اقسام");
        }

        BASE_CATEGORY = p_mjcn;

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.hide();
        initToolbar();
        // Builds the list now if permission is already held; otherwise initComponent waits for
        // onRequestPermissionsResult. initToolbar runs first, so mBehavior is set before any long
        // press can open the sheet.
        isStoragePermissionGranted();
        if(p_mjcn == 0){
            Toast.makeText(this,"مکمل کیٹیگری ڈاؤنلوڈ کے لیے لانگ دبائیں",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean isStoragePermissionGranted() {

        // A false return only means the request is pending. Request code 1 is not checked again in
        // the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initComponent();
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            initComponent();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result whose first entry is a grant builds the list. A denial, or an empty result
        // from a cancelled request, shows a toast and closes the screen because books cannot be
        // stored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initComponent();
        } else {
            Toast.makeText(this, "اجازت سے انکار، ہم کتابیں ذخیرہ کرنے میں قاصر ہیں.", Toast.LENGTH_LONG).show();
            this.finish();
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView titleView = (TextView) toolbar.findViewById(R.id.title);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);


        // The title is always this fixed heading, not the received category name held in type.
        titleView.setText("اقسام");
        final ImageView imgBtn = toolbar.findViewById(R.id.back_button);
        imgBtn.setOnClickListener(v -> {


            finish();

        });


        Tools.setSystemBarColor(this);
    }

    private void initComponent() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        search_bar = findViewById(R.id.search_bar);
        search_bar.setVisibility(View.GONE);

        // The field list is passed to the database helper and replaced by its return value. Later
        // long presses therefore index into the same list the adapter shows.
        catagoriesList = getSyncCategories(p_mjcn);
        isBacked = true;
        mAdapter = new AdapterListSectioned(this, catagoriesList);
        recyclerView.setAdapter(mAdapter);

        // on item list clicked
        mAdapter.setOnItemClickListener(new AdapterListSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Category obj, int position) {
                        Intent intent = new Intent(Category_Activity.this, Category_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Books Download");
                        bundle.putInt("P_mjcn", obj.getMJCN());
                        bundle.putString("p_maktaba_name", obj.getName());
                        intent.putExtra("data", bundle);
                        startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, LibraryItem obj, int position) {
                    // Looks up the category by position in catagoriesList rather than using the
                    // passed item.
                    Category objCat = catagoriesList.get(position);
                    showBottomSheetDialog(objCat, position);

            }
        });
        // no sub-categories: open the book list of this category instead
        if (catagoriesList.size() < 1) {
            // Passes this category's own number and name, so BooksActivity lists its books; this
            // screen then closes in onResume.
            Intent intent = new Intent(Category_Activity.this, BooksActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "Books Download");
            bundle.putInt("P_mjcn", p_mjcn);
            bundle.putString("p_maktaba_name", type);
            intent.putExtra("data", bundle);
            startActivity(intent);
        }
    }


    private List<Category> getSyncCategories(int mjcn) {

        return DBHelper.getInstance(appContext).getSyncCategories(mjcn,catagoriesList);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. If the list is empty, this screen has just
        // forwarded to BooksActivity, and finishing here makes back navigation skip the empty
        // level. Before initComponent has run, an empty list is ignored.
        if (isBacked) {
            if (catagoriesList.size() < 1) {
                this.finish();
            }
        }
    }

    public void showBottomSheetDialog(Category objCategory,int position) {
        // Collapses the sheet embedded in the layout before the modal sheet opens.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list_download, null);
        // Both buttons dismiss the sheet, store the category and mode in the fields runnable
        // reads, then ask for confirmation. The first fetches a PDF where a book has one; the
        // second fetches only mjbz files.
        view.findViewById(R.id.all_download).setOnClickListener(v -> {
            if (mBottomSheetDialog != null) mBottomSheetDialog.dismiss();
            objCat = objCategory;
            is_allBooks = true;
            showDownloadDialog(objCategory,true);
        });
        view.findViewById(R.id.unicode_download).setOnClickListener(v -> {
            if (mBottomSheetDialog != null) mBottomSheetDialog.dismiss();
            objCat = objCategory;
            is_allBooks = false;
            showDownloadDialog(objCategory,false);
        });
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Clearing the reference on dismiss lets the button handlers skip the dismiss call once
        // the sheet is gone.
        mBottomSheetDialog.setOnDismissListener(dialog -> mBottomSheetDialog = null);
        mBottomSheetDialog.show();
    }

    public void showDownloadDialog(Category objCategory, Boolean is_allBooks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only its two buttons close it. Yes runs the download on
        // a new thread using objCat and is_allBooks, not this method's parameters.
        builder.setMessage(getString(R.string.download_message_category)).setCancelable(false)
                .setPositiveButton("جی ہاں", (dialog, id) -> new Thread(runnable).start())
                .setNegativeButton("نہیں", (dialog, id) -> {
                    //  Action for 'NO' Button

                    dialog.cancel();
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        // The buttons and message view exist only once the dialog is shown, so the Urdu font is
        // applied in the show listener.
        alert.setOnShowListener(dialog1 -> {
            Typeface tf = MaktabaUtils.getUrduFont(getApplicationContext());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(tf);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(tf);
            TextView messageView = alert.findViewById(android.R.id.message);
            messageView.setTypeface(tf);
        });
        alert.show();
    }

    /**
     * Runs on the worker thread started from the confirmation dialog. It loads the category's
     * books from the database and queues each one through the application's downloadFile, walking
     * the list from last to first.
     */
    public void downloadBooks(Category objCategory, Boolean is_allBooks) {
        List<Book> list = new ArrayList<>();
        DBHelper.getInstance(appContext).getCategoriesBooks(objCategory.getMJCN(), list);
        MaktabaAhmadiaMuslimaApp app = (MaktabaAhmadiaMuslimaApp) getApplication();
        for (int i = list.size() - 1; i >= 0; i--) {
            // Each book gets the download id stored under UnicodeIds for its mjbz file name; for
            // example, MJBN 12 looks up 12.mjbz.
            long downloadID = DBHelper.getInstance(appContext).getDownloadId("UnicodeIds", list.get(i).getMJBN() + ".mjbz");
            list.get(i).setDownloadID(downloadID);
            Book objBook2 = new Book();
            // addBook is cleared before the copy into objBook2, so the mjbz copy always carries
            // false while the PDF copy made below carries true.
            list.get(i).setAddBook(false);
            MaktabaUtils.factoryBookObjectCopier(objBook2, list.get(i));
            if (is_allBooks) {
                // In all-books mode, a book with a PDF name gets its zip from the PDF base
                // address, saved as <pdf>.zip under the first data root path. A book with an empty
                // PDF name falls back to its mjbz file.
                if (!list.get(i).getPdf().equalsIgnoreCase("")) {
                    list.get(i).setAddBook(true);
                    Book objBook = new Book();
                    MaktabaUtils.factoryBookObjectCopier(objBook, list.get(i));
                    app.downloadFile(Uri.parse(Constants.BASE_URL_DOWNLOAD_PDF + list.get(i).getPdf() + ".zip"), objBook,
                            Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + objBook2.getPdf() + ".zip"), objBook2.getPdf(), "Downloading ");
                } else {

                    app.downloadFile(Uri.parse(Constants.BASE_URL_DOWNLOAD_MJBZ + objBook2.getMJBN() + ".mjbz"), objBook2,

                            Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + objBook2.getMJBN() + ".mjbz"), objBook2.getMJBN() + ".mjbz", "Downloading ");
                }
            } else {

                // Unicode mode always queues the mjbz file, saved as <MJBN>.mjbz under the first
                // data root path.
                app.downloadFile(Uri.parse(Constants.BASE_URL_DOWNLOAD_MJBZ + objBook2.getMJBN() + ".mjbz"), objBook2,
                        Uri.parse("file://" + MaktabaUtils.getDataRootPaths(this).get(0) + File.separator + objBook2.getMJBN() + ".mjbz"), objBook2.getMJBN() + ".mjbz", "Downloading ");
            }
        }
    }

}
