/*
 * Fills the downloaded-books table from book files already in storage, but only while that table
 * is empty. onPreExecute shows an indeterminate progress dialog on the activity. doInBackground
 * then scans the books directory under the Settings storage location for files ending in EXT_BOOK,
 * reads each one with BookReader, adds each non-null result through DBHelper, and publishes an "i
 * / n" progress message. onPostExecute dismisses the dialog.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FilenameFilter;

import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;

public class ImportRunnerAuto extends AsyncTask<String, String, String> {
    /**
     * Created in onPreExecute only when an activity is given; it is updated and dismissed in the
     * UI-thread callbacks.
     */
    ProgressDialog progressDialog;
    private String resp;
    Context context;
    Activity activity;

    public ImportRunnerAuto(Context ctx, Activity act) {
        context = ctx;
        activity = act;
    }
    @Override
    public String doInBackground(String... params) {
        // If even one downloaded book is already recorded, the directory scan is skipped entirely.
        if(DBHelper.getInstance(context).getDownloadedBooksCount() > 0){
            return resp; //No need to import
        }
        // BookReader is built from the activity, so nothing can be read without one.
        if(activity == null){
            return resp;
        }
        File file = new File(Settings.getInstance().getStorageLocation() + File.separator + MaktabaUtils.DIR_BOOKS);
        File[] files = file.listFiles(new BookFileFilter());
        // listFiles returns null when the directory is missing or cannot be listed; that case and
        // an empty match both end the task.
        if (files == null||files.length == 0) {
            return resp;
        }
        for (int i = 0; i < files.length; i++) {
            // Counting starts at 1, so the third of five files shows "3 / 5 Imported..".
            publishProgress((i+1) +" / "+files.length+" Imported..");
            String bookPath = files[i].getAbsolutePath();
            Book book = new BookReader(activity, bookPath).getInformation();
            // A file that BookReader cannot turn into a Book is skipped, and the loop moves on to
            // the next file.
            if (book != null ) {
                DBHelper.getInstance(context).addDownloadedBook(book);
            }
        }
        return resp;
    }
    @Override
    public void onPostExecute(String result) {
        // The dialog is null when the task was started without an activity.
        if (progressDialog!=null)
            progressDialog.dismiss();
    }
    @Override
    protected void onPreExecute() {
        if(activity == null){
            return;
        }
        // These fixed title and message strings are replaced by the progress text once the first
        // file is read.
        progressDialog = ProgressDialog.show(activity, "\u062a\u0648\u062c\u06c1",
                "\u0627\u0646\u062a\u0638\u0627\u0631 \u0641\u0631\u0645\u0627\u0626\u06ba \u060c\u060c\u060c ");
        progressDialog.setIndeterminate(true);
    }
    @Override
    public void onProgressUpdate(String... text) {
        progressDialog.setMessage(text[0]);
    }
    public class BookFileFilter implements FilenameFilter{
        BookFileFilter() {}

        @Override
        public boolean accept(File dir, String filename) {
            // The match is a case-sensitive suffix test on the file name only; the directory
            // argument is ignored.
            if (filename.endsWith(MaktabaUtils.EXT_BOOK)) {
                return true;
            }
            return false;
        }
    }

}
