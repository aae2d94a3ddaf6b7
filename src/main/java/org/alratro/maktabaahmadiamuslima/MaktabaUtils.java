/*
 * Static helpers shared across the app for preparing the library's storage folders, resolving book
 * and PDF files, and opening the right viewer for a book. Most methods read paths and preferences
 * from the Settings singleton, so a storage location must be set before book, thumbnail, import or
 * free-space calls give useful results. Opening a book first checks that the storage folder and
 * the book file exist, and otherwise offers a download through the application object. Other
 * helpers apply cached Urdu and Arabic typefaces to toolbars, menus and dialogs, build the CSS
 * head used to render book text, expand search terms into character classes, and import book files
 * from the import folder on a background thread.
 */
package org.alratro.maktabaahmadiamuslima;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.db.BookReader;
import org.alratro.maktabaahmadiamuslima.db.DBHelper;
import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.model.Book;
import org.alratro.maktabaahmadiamuslima.model.Category;
import org.alratro.maktabaahmadiamuslima.search.SearchOptions;
import org.alratro.maktabaahmadiamuslima.viewer.PDFViewerActivity;
import org.alratro.maktabaahmadiamuslima.viewer.UnicodeViewerActivity;

/**
 * All members are static. The folder names and extensions below are joined to the storage location
 * from Settings to build the paths used here.
 */
public class MaktabaUtils {
    public static String DIR_BOOKS = "books";
    public static String DIR_PDF = "pdf";
    public static String DIR_TEMP = "temp";
    public static String DIR_IMPORT = "import";
    public static String DIR_THUMBS = "thumbs";
    public static String EXT_BOOK = ".mjbz";
    public static String EXT_PDF = ".pdf";
    public static String EXT_IMAGE = ".jpg";
    /**
     * Typefaces are loaded from assets once and kept for the life of the process; see getUrduFont
     * and getArabicFont.
     */
    private static Typeface urduFont;
    private static Typeface arabicFont;


    /**
     * Maps a language label to a locale and pushes it into both the JVM default and the context's
     * resources. Only the Urdu-script label and "English" are recognised. Any other label leaves
     * the locale null, and Locale.setDefault rejects null with a NullPointerException.
     */
    public static void changeLocale( Context c, String lang ) {
        Locale myLocale = null;
        if( lang.equals( "اردو" ) ) {
            myLocale = new Locale( "ur", "UR" );
        } else if( lang.equals( "English" ) ) {
            myLocale = new Locale( "en", "EN" );
        }

        Locale.setDefault( myLocale );
        Configuration config = new Configuration();
        config.locale = myLocale;
        c.getResources().updateConfiguration( config, c.getResources().getDisplayMetrics() );
    }

    /**
     * Builds one candidate base folder per external storage volume, in the order
     * getExternalFilesDirs reports them. Volumes that are currently unavailable come back as null
     * and are skipped, so the list can be shorter than the number of volumes.
     */
    public static List<String> getWritablePaths( Context c ) {
        List<String> writablePaths = new ArrayList<String>();
        File[] allPaths = ContextCompat.getExternalFilesDirs( c, null );
        for( File path : allPaths ) {
            if( path == null ) continue;

            // Strips the app-specific suffix to reach the volume root. For example,
            // ".../0/Android/data/org.alratro.maktabaahmadiamuslima/files" becomes ".../0".
            // replaceAll takes a regex, so each dot matches any character.
            String basePath = getRootPath( path.getAbsolutePath() );
            // If the volume root itself is writable, the library folder goes directly under it.
            // Otherwise it goes under the app-specific folder with "/files" removed, for example
            // ".../Android/data/org.alratro.maktabaahmadiamuslima/MaktabaAhmadiaMuslima".
            if( canWrite( basePath ) )
                basePath = basePath + File.separator + "MaktabaAhmadiaMuslima";
            else
                basePath = path.getAbsolutePath().replace( "/files", "" ) + File.separator
                        + "MaktabaAhmadiaMuslima";

            writablePaths.add( basePath );
        }
        return writablePaths;
    }


    /**
     * mkdirs also creates missing parents. Its result is not checked, so a folder that cannot be
     * created goes unreported here and later file operations fail instead.
     */
    public static void createDirectory( String pathString ) {
        File path = new File( pathString );
        if( !path.exists() ) {
            path.mkdirs();
        }
    }

    private static String getRootPath( String path ) {
        return path.replaceAll( "/Android/data/org.alratro.maktabaahmadiamuslima/files", "" );
    }

    private static boolean canWrite( String path ) {
        File filePath = new File( path );
        return filePath.canWrite();
    }


    /**
     * Creates the five working subfolders under loc, then records loc as the storage location
     * through Settings.getInstance(). Existing folders are left as they are, so calling it again
     * on the same location only re-saves the setting.
     */
    public static void setStorageLocation( String loc ) {
        createDirectory( loc + File.separator + DIR_BOOKS );
        createDirectory( loc + File.separator + DIR_TEMP );
        createDirectory( loc + File.separator + DIR_IMPORT );
        createDirectory( loc + File.separator + DIR_THUMBS );
        createDirectory( loc + File.separator + DIR_PDF );

        Settings.getInstance().setStorageLocation( loc );
    }
    /**
     * Same folder setup as setStorageLocation, but records the location through the context-based
     * Settings.getInstanceNew accessor.
     */
    public static void setStorageLocationNew( String loc, Context context ) {
        createDirectory( loc + File.separator + DIR_BOOKS );
        createDirectory( loc + File.separator + DIR_TEMP );
        createDirectory( loc + File.separator + DIR_IMPORT );
        createDirectory( loc + File.separator + DIR_THUMBS );
        createDirectory( loc + File.separator + DIR_PDF );

        Settings.getInstanceNew( context ).setStorageLocationNew( loc, context );
    }

    /**
     * Loads fonts/Urdu.ttf on the first call and returns the cached typeface afterwards. The
     * context is used only on that first call.
     */
    public static Typeface getUrduFont( Context c ) {
        if( urduFont == null ) {
            urduFont = Typeface.createFromAsset( c.getAssets(), "fonts/Urdu.ttf" );
        }

        return urduFont;
    }

    /**
     * Same caching as getUrduFont, for fonts/Arabic.ttf.
     */
    public static Typeface getArabicFont( Context c ) {
        if( arabicFont == null ) {
            arabicFont = Typeface
                    .createFromAsset( c.getAssets(), "fonts/Arabic.ttf" );
        }

        return arabicFont;
    }

    /**
     * Only direct TextView children of the toolbar are restyled; views nested inside child layouts
     * are not searched.
     */
    public static void applyFontForToolbarTitle( Toolbar toolbar, Context c ) {
        for( int i = 0; i < toolbar.getChildCount(); i++ ) {
            View view = toolbar.getChildAt( i );
            if( view instanceof TextView ) {
                ( (TextView) view ).setTypeface( MaktabaUtils.getUrduFont( c ) );
            }
        }
    }

    /**
     * Hides the home icon and the built-in title and sets the given title, in white, on the
     * title_text view of the custom layout. Custom-view display is then switched on so that layout
     * is what the bar shows.
     */
    public static void customizeActionBar( ActionBar action, Context c, String title ) {
        action.setDisplayShowHomeEnabled( false );
        action.setDisplayShowTitleEnabled( false );

        LayoutInflater inflator = LayoutInflater.from( c );
        // Inflated with a null parent because the view is handed to the ActionBar through
        // setCustomView rather than attached to a layout here.
        View v = inflator.inflate( R.layout.actionbar_maktabaahmadiamuslima, null );
        ( (TextView) v.findViewById( R.id.title_text ) ).setText( title );
        ( (TextView) v.findViewById( R.id.title_text ) ).setTextColor( Color.WHITE );
        action.setCustomView( v );
        action.setDisplayShowCustomEnabled( true );
    }

    /**
     * Returns the cached JPEG thumbnail for a book number; for example, book 42 maps to
     * <thumbsDir>/42.jpg. When that file is missing it tries to render one from the book's PDF and
     * then checks again. A null result means no thumbnail could be produced.
     */
    public static Bitmap getThumbnail( int book_mjbn, String pdfName ) {
        String imgPath =
                Settings.getInstance().getThumbsDir() + File.separator + book_mjbn
                        + MaktabaUtils.EXT_IMAGE;
        File imgFile = new File( imgPath );
        if( !imgFile.exists() ) {
            createThumb( book_mjbn, pdfName );
        }

        // Checked a second time because createThumb swallows its own failures, so the file may
        // still be absent after the attempt.
        if( imgFile.exists() ) {
            return BitmapFactory.decodeFile( imgPath );
        } else {
            return null;
        }
    }

    /**
     * Renders page 0 of the named PDF into a 150 by 210 ARGB bitmap and saves it as a quality-80
     * JPEG named after the book number in the thumbs folder. Any exception, such as an unreadable
     * PDF, is only logged, and the caller then finds no file.
     */
    private static void createThumb( int book_mjbn, String pdfName ) {
        try {
            File pdfFile = getPDFFile( pdfName );
            // The empty-name test matters because getPDFFile("") resolves to the PDF folder
            // itself, which exists and would otherwise be handed to the renderer.
            if( pdfFile == null || pdfName.isEmpty() || pdfFile.exists() == false ) {
                return;
            }

            ParcelFileDescriptor parcelFileDescriptor =
                    ParcelFileDescriptor.open( pdfFile, ParcelFileDescriptor.MODE_READ_ONLY );

            // render PDF document to bitmap
            PdfRenderer pdfRenderer = new PdfRenderer( parcelFileDescriptor );
            PdfRenderer.Page currentPage = pdfRenderer.openPage( 0 );
            Bitmap bmp = Bitmap.createBitmap( 150, 210, Bitmap.Config.ARGB_8888 );
            // No clip or transform is passed, so the page is drawn over the whole bitmap.
            currentPage.render( bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
            OutputStream os =
                    new FileOutputStream( Settings.getInstance().getThumbsDir() + "/" + book_mjbn
                            + EXT_IMAGE );
            bmp.compress( Bitmap.CompressFormat.JPEG, 80, os );
            os.close();
            // The page is closed before its renderer, and the renderer before the descriptor it
            // reads from.
            currentPage.close();
            pdfRenderer.close();
            parcelFileDescriptor.close();
        } catch( Exception ex ) {
            Log.i( "EXCEPTION", ex.toString() );
        }
    }

    /**
     * Builds the expected path of a book file without checking that it exists; for example, book
     * 42 gives <booksDir>/42.mjbz.
     */
    public static String getBookFilePath( int mjbn ) {
        String storageDir = Settings.getInstance().getBooksDir();
        return storageDir + File.separator + mjbn + MaktabaUtils.EXT_BOOK;
    }

    /**
     * Uses the same path as getBookFilePath but returns null unless the file exists and is longer
     * than 2048 bytes. A shorter file is treated as absent, which makes openUnicodeAcitivty offer
     * a download.
     */
    public static File getBookFile( int mjbn ) {
        String storageDir = Settings.getInstance().getBooksDir();
        File bookFile = new File( storageDir + File.separator + mjbn + MaktabaUtils.EXT_BOOK );
        if( bookFile.exists() && bookFile.length() > 2048L )
            return bookFile;
        else
            return null;
    }

    /**
     * Applies the saved app language to the context's resources by changing the current
     * Configuration in place and pushing it back with updateConfiguration. Unlike changeLocale, it
     * leaves the JVM default locale alone and uses language-only locales.
     */
    public static void setLocale( Context c ) {
        String selectedLanguage = Settings.getInstance().getAppLanguage();
        String lang = null;
        if( selectedLanguage.equals( "اردو" ) ) {
            lang = "ur";
        } else if( selectedLanguage.equals( "English" ) ) {
            lang = "en";
        }
        Locale myLocale = lang != null ? new Locale( lang ) : null;
        Resources res = c.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale( myLocale );
        res.updateConfiguration( conf, dm );
    }

    /**
     * Returns the named file from the PDF folder, or null if nothing exists at that path.
     */
    public static File getPDFFile( String pdfName ) {
        File file = new File( Settings.getInstance().getPDFDir() + File.separator + pdfName );
        if( file.exists() ) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Opens a book at its first page with no search options.
     */
    public static void openBookViewer( Context c, Book b ) {
        openBookViewer( c, b, 1 );
    }

    /**
     * Drops the boolean result, so callers of this overload cannot tell whether a viewer was
     * started.
     */
    public static void openBookViewer( Context c, Book b, int pageNo ) {
        openBookViewer( c, b, pageNo, null );
    }

    /**
     * Chooses the viewer from the book type. Types 2, 4, 5 and 6 open the PDF viewer; types 1, 3
     * and any other value open the Unicode viewer with the search options. For example, type 5 at
     * page 10 goes to openPDFActivity and the options are not passed on. Returns false for a null
     * book or when the chosen opener declines.
     */
    public static boolean openBookViewer( Context c, Book b, int pageNo, SearchOptions options ) {
        if( b == null ) {
            return false;
        }

        switch( b.getMJBT() ) {
            case 1:
                return openUnicodeAcitivty( c, b, pageNo, options );
            case 2:
                return openPDFActivity( c, b, pageNo );
            case 3:
                return openUnicodeAcitivty( c, b, pageNo, options );
            case 4:
                return openPDFActivity( c, b, pageNo );
            case 5:
                return openPDFActivity( c, b, pageNo );
            case 6:
                return openPDFActivity( c, b, pageNo );

            default:
                return openUnicodeAcitivty( c, b, pageNo, options );
        }
    }

    /**
     * True when the configured storage folder exists. Both viewer openers check this before
     * anything else.
     */
    public static boolean storageLocExists() {
        File f = new File( Settings.getInstance().getStorageLocation() );
        return f.exists();
    }

    /**
     * The storage-folder check comes before the file check, so a missing folder shows a toast with
     * its path rather than a download prompt. A missing PDF shows the download dialog in PDF mode.
     */
    public static boolean openPDFActivity( Context c, Book b, int pageNo ) {
        File file = getPDFFile( b.getPdf() );
        if( storageLocExists() == false ) {
            Toast.makeText( c, "مکتبہ کا فولڈر اس جگہ موجود نہیں ہے:"
                    + Settings.getInstance().getStorageLocation(), Toast.LENGTH_LONG ).show();
            return false;
        } else if( file == null ) {
            showBookDownloadMsg( c, b, true );
            return false;
        }

        Intent in = new Intent( c, PDFViewerActivity.class );
        // REORDER_TO_FRONT brings an already running viewer activity forward instead of stacking a
        // new one.
        in.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        in.putExtra( Constants.BOOK, b );
        // Page numbers of 1 or less are left out of the intent, so the viewer receives no page
        // extra at all.
        if( pageNo > 1 ) {
            in.putExtra( Constants.CURRENT_PAGE, pageNo );
        }
        c.startActivity( in );
        return true;
    }

    /**
     * Mirrors openPDFActivity for .mjbz books looked up by book number, and also forwards search
     * options when given. A missing or too-small book file leads to the download dialog in book
     * mode.
     */
    public static boolean openUnicodeAcitivty( Context c, Book b, int pageNo,
            SearchOptions options ) {
        File file = getBookFile( b.getMJBN() );
        if( storageLocExists() == false ) {
            Toast.makeText( c, "مکتبہ کا فولڈر اس جگہ موجود نہیں ہے:"
                    + Settings.getInstance().getStorageLocation(), Toast.LENGTH_LONG ).show();
            return false;
        } else if( file == null ) {
            showBookDownloadMsg( c, b, false );
            return false;
        }

        Intent in = new Intent( c, UnicodeViewerActivity.class );
        in.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        in.putExtra( Constants.BOOK, b );
        if( pageNo > 1 ) {
            in.putExtra( Constants.CURRENT_PAGE, pageNo );
        }
        if( options != null ) {
            in.putExtra( Constants.SEARCH_OPTIONS, options );
        }

        c.startActivity( in );

        return true;
    }

    /**
     * Restyles each top-level item and, one level down, each item of its sub-menu. Deeper
     * sub-menus are not visited.
     */
    public static void applyFontForMenu( Menu menu, Context c ) {
        for( int i = 0; i < menu.size(); i++ ) {
            MenuItem mi = menu.getItem( i );

            // for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if( subMenu != null && subMenu.size() > 0 ) {
                for( int j = 0; j < subMenu.size(); j++ ) {
                    MenuItem subMenuItem = subMenu.getItem( j );
                    applyFontToMenuItem( subMenuItem, c );
                }
            }

            applyFontToMenuItem( mi, c );
        }
    }

    /**
     * Wraps the whole title in a CustomTypefaceSpan with the Urdu font. SPAN_INCLUSIVE_INCLUSIVE
     * lets text inserted later at either end of the span take the same font.
     */
    public static void applyFontToMenuItem( MenuItem mi, Context c ) {
        Typeface font = getUrduFont( c );
        SpannableString mNewTitle = new SpannableString( mi.getTitle() );
        mNewTitle.setSpan( new CustomTypefaceSpan( "", font ), 0, mNewTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        mi.setTitle( mNewTitle );
    }

    /**
     * Asks whether to download a missing book. OK hands it to the application object as a PDF or
     * .mjbz download, depending on isPDF, and Cancel just closes the dialog. The context must be
     * an Activity whose application is a MaktabaAhmadiaMuslimaApp, because the OK handler casts to
     * both.
     */
    public static void showBookDownloadMsg( final Context c, final Book b, final boolean isPDF ) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( c );
        alertDialogBuilder
                .setMessage( isPDF ? c.getResources().getString( R.string.download_pdf_book ) : c
                        .getResources().getString( R.string.download_mjb_book ) );
        alertDialogBuilder.setPositiveButton( R.string.action_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        MaktabaAhmadiaMuslimaApp app =
                                (MaktabaAhmadiaMuslimaApp) ( (Activity) c ).getApplication();
                        if( isPDF ) {
                            app.downloadPDF( b );
                            // Only PDF downloads get a start toast here.
                            Toast.makeText( app, R.string.pdf_download_started, Toast.LENGTH_SHORT )
                                    .show();
                        } else {
                            app.downloadMJBX( b );
                        }
                    }
                } );
        alertDialogBuilder.setNegativeButton( R.string.action_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // do nothing...
                    }
                } );

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Fonts are applied in the show listener because the dialog's buttons and message view
        // exist only once it has been shown; before that, getButton returns null.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow( DialogInterface dialog ) {
                Typeface font = getUrduFont( c );
                ( (AlertDialog) dialog ).getButton( AlertDialog.BUTTON_POSITIVE ).setTypeface( font );
                ( (AlertDialog) dialog ).getButton( AlertDialog.BUTTON_NEGATIVE ).setTypeface( font );
                TextView messageText = (TextView) ( (AlertDialog) dialog ).findViewById( android.R.id.message );
                messageText.setTypeface( font );
            }
        } );

        alertDialog.show();
    }

    /**
     * Returns the ConnectivityManager type of the active network, such as TYPE_WIFI, or -1 when no
     * network is connected.
     */
    private static int getConnectionType( Context c ) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) c.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if( isConnected ) {
            return activeNetwork.getType();
        }

        return -1;
    }

    /**
     * Allows a download only when a network is connected and, if the only-Wi-Fi setting is "YES",
     * that network is Wi-Fi. With showMsg false it fails without a toast. For example, on mobile
     * data with the setting on it returns false with the only-Wi-Fi message; with the setting off
     * it returns true.
     */
    public static boolean canDownload( Context c, boolean showMsg ) {
        if( getConnectionType( c ) == -1 ) {
            if( showMsg )
                Toast.makeText( c, R.string.no_internet_conn, Toast.LENGTH_SHORT ).show();
            return false;
        }

        boolean onlyWifi = "YES".equals( Settings.getInstance().getOnlyWifi() );
        // The connection type is queried again here rather than reused from the first check.
        if( ConnectivityManager.TYPE_WIFI != getConnectionType( c ) && onlyWifi ) {
            if( showMsg )
                Toast.makeText( c, R.string.only_wifi_msg, Toast.LENGTH_SHORT ).show();
            return false;
        }

        return true;
    }

    /**
     * Free space on the storage location's volume in whole megabytes, rounded down. For example,
     * 1000 free blocks of 4096 bytes make 4,096,000 bytes, and 4,096,000 / 1,048,576 gives 3.
     */
    public static long getAvailableFreeMBs() {
        StatFs stat = new StatFs( Settings.getInstance().getStorageLocation() );

        long bytesAvailable = 0;
        // The long-valued StatFs getters exist from API 18. Older devices use the int getters,
        // cast to long before multiplying so a large volume cannot overflow int.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        long megAvailable = bytesAvailable / ( 1024 * 1024 );
        return megAvailable;
    }

    /**
     * Load Urdu then Arabic and Quran font styling ...
     */
    public static String getTagCSS( String langCode ) {
        // Builds an HTML prefix holding a style block: @font-face rules for the three asset fonts,
        // plus rules for custom tags (ur, ar, urh1 to urh3, arh1 to arh3, arref, qr and hd) sized
        // and coloured from Settings.
        StringBuilder fontUrdu = new StringBuilder();
        Settings settings = Settings.getInstance();
        // Night mode forces every tag's text to white, and only the ur and ar rules also get a
        // grey background.
        boolean nightModeActive = settings.getNightModeActive().equals( "YES" );
        fontUrdu.append( "<html><head> " );
        fontUrdu.append( "<style> " );

        // Load Urdu, Quran and Arabic font
        fontUrdu.append( "@font-face {font-family: 'Urdu'; src: url('file:///android_asset/fonts/"
                + "Urdu.ttf" + "');} " );
        fontUrdu.append( "@font-face {font-family: 'Quran'; src: url('file:///android_asset/fonts/"
                + "Quran.ttf" + "');} " );
        fontUrdu.append( "@font-face {font-family: 'Arabic'; src: url('file:///android_asset/fonts/"
                + "Arabic.ttf" + "');} " );
        // This selector prefix has no rule of its own and joins whichever rule comes next. For
        // langCode "1" or "ur" that is the ur rule, for "2" or "ar" the ar rule, and for "3" or
        // anything else the urh1 rule, so html and body take their font and colour from that rule.
        fontUrdu.append( "html, body, " );

        // Load CSS for main Body ...
        if( "1".equals( langCode )
                || "ur".equals( langCode ) ) {
            fontUrdu.append( "ur{font-family: 'Urdu';"
                    + "font-size: " + settings.getUrduFontSize() + "px;"
                    + "color: "
                    + ( nightModeActive ? "white" : settings.getUrduColor() ) + ";"
                    + "text-align: justify;"
                    + ( nightModeActive ? "background-color: #616161" : "" ) + "}" );
            fontUrdu.append( "ar{font-family: 'Arabic';"
                    + "font-size: " + settings.getArabicFontSize() + "px;"
                    + "color: "
                    + ( nightModeActive ? "white" : settings.getArabicColor() ) + ";"
                    + "text-align: justify;"
                    + ( nightModeActive ? "background-color: #616161" : "" ) + "}" );

        } else if( "2".equals( langCode )
                || "ar".equals( langCode ) ) {
            fontUrdu.append( "ar{font-family: 'Arabic';"
                    + "font-size: " + settings.getArabicFontSize() + "px;"
                    + "color: "
                    + ( nightModeActive ? "white" : settings.getArabicColor() ) + ";"
                    + "text-align: justify;"
                    + ( nightModeActive ? "background-color: #616161" : "" ) + "}" );
            fontUrdu.append( "ur{font-family: 'Urdu';"
                    + "font-size: " + settings.getUrduFontSize() + "px;"
                    + "color: "
                    + ( nightModeActive ? "white" : settings.getUrduColor() ) + ";"
                    + "text-align: justify;"
                    + ( nightModeActive ? "background-color: #616161" : "" ) + "}" );

        } else if( "3".equals( langCode ) ) {
        }

        // Headings in Urdu, Arabic and Quran
        fontUrdu.append( "urh1{font-family: 'Urdu';font-weight: bold; "
                + "font-size: " + ( Integer.parseInt( settings.getUrduFontSize() ) + 2 ) + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHeadingColor() ) + "; "
                + "text-align: justify;}" );
        // Heading sizes are the base size plus 2; for example, an Urdu size setting of "18" gives
        // 20px. Integer.parseInt throws NumberFormatException if the setting is not a plain
        // integer, whereas the ur and ar rules insert the setting text unparsed.
        fontUrdu.append( "urh2{font-family: 'Urdu';font-weight: bold;"
                + "font-size: " + ( Integer.parseInt( settings.getUrduFontSize() ) + 2 ) + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHeadingColor() ) + ";"
                + "text-align: justify;}" );
        fontUrdu.append( "urh3{font-family: 'Urdu';font-weight: bold;"
                + "font-size: " + ( Integer.parseInt( settings.getUrduFontSize() ) + 2 ) + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHeadingColor() ) + ";"
                + "text-align: justify;}" );
        fontUrdu.append( "arh1{font-family: 'Arabic';font-weight: bold;"
                + "font-size: " + ( Integer.parseInt( settings.getArabicFontSize() ) + 2 ) + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHeadingColor() ) + ";"
                + "text-align: justify;}" );
        fontUrdu.append( "arh2{font-family: 'Arabic';font-weight: bold;"
                + "font-size: " + ( Integer.parseInt( settings.getArabicFontSize() ) + 2 ) + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHeadingColor() ) + ";"
                + "text-align: justify;}" );
        fontUrdu.append( "arh3{font-family: 'Arabic';font-weight: bold;"
                + "font-size: " + ( Integer.parseInt( settings.getArabicFontSize() ) + 2 ) + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHeadingColor() ) + ";"
                + "text-align: justify;}" );
        // References use the Arabic base size without the +2, together with their own colour
        // setting.
        fontUrdu.append( "arref{font-family: 'Arabic';"
                + "font-size: " + settings.getArabicFontSize() + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getReferenceColor() ) + ";"
                + "text-align: justify;}" );
        // Quran text has its own size and colour settings and is set bold.
        fontUrdu.append( "qr{font-family: 'Quran';font-weight: bold;"
                + "font-size: " + settings.getQuranFontSize() + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getQuranColor() ) + ";"
                + "text-align: justify;}" );

        // Hadith
        fontUrdu.append( "hd{font-family: 'Arabic';font-weight: bold;"
                + "font-size: " + settings.getHadithFontSize() + "px; "
                + "color: "
                + ( nightModeActive ? "white" : settings.getHadithColor() ) + ";"
                + "text-align: justify;}" );

        // The head is closed but the body is left open, so anything appended to the returned
        // string lands inside the right-to-left body.
        fontUrdu.append( "</style>" );
        fontUrdu.append( "</head>" );

        fontUrdu.append( "<body dir='rtl'>" );
        return fontUrdu.toString();
    }

    /**
     * Maps each letter to a regex character class of letters treated as interchangeable in search,
     * building a new map on each call. HashMap keeps only the last value put for a key, so for a
     * letter put twice, such as ۂ or ئ, the later class is the one returned.
     */
    public static HashMap<String, String> getMatchChars() {
        HashMap<String, String> replaceMap = new HashMap<String, String>();
        replaceMap.put( "ا", "[آإأا]" );
        replaceMap.put( "أ", "[إأا]" );
        replaceMap.put( "إ", "[إأا]" );
        replaceMap.put( "ک", "[كک]" );
        replaceMap.put( "ك", "[كک]" );
        replaceMap.put( "و", "[ئوؤو]" );
        replaceMap.put( "ہ", "[ھہۂةهۃ]" );
        replaceMap.put( "ھ", "[ھہۂةهۃ]" );
        replaceMap.put( "ۂ", "[ھہۂةهۃ]" );
        replaceMap.put( "ة", "[ھہۂةهۃ]" );
        replaceMap.put( "ه", "[ھہۂةهۃ]" );
        replaceMap.put( "ۃ", "[ھہۂةهۃ]" );
        replaceMap.put( "ء", "[ئءئۂؤ]" );
        replaceMap.put( "ئ", "[ءئۂؤ]" );
        replaceMap.put( "ۂ", "[ءئۂؤ]" );
        replaceMap.put( "ؤ", "[ئوءئۂؤو]" );
        replaceMap.put( "ی", "[یئىي]" );
        replaceMap.put( "ئ", "[یئىي]" );
        replaceMap.put( "ى", "[یئىي]" );
        replaceMap.put( "ي", "[یئىي]" );

        return replaceMap;
    }

    /**
     * Returns toFind unchanged when similar letters are not ignored. Otherwise, each character
     * that has a map entry is replaced by its character class and the rest are copied as they are.
     * For example, "کو" becomes "[كک][ئوؤو]", a pattern for regex matching rather than plain text.
     */
    public static String ignoreOrNot( String toFind, boolean ignoreSimilarLetters ) {
        if( ignoreSimilarLetters == false ) {
            return toFind;
        } else {
            HashMap<String, String> replaceMap = getMatchChars();
            StringBuilder newToFind = new StringBuilder();
            for( int i = 0; i < toFind.length(); i++ ) {
                // Lookup is per UTF-16 char, so each letter is replaced on its own.
                String c = "" + toFind.charAt( i );

                if( replaceMap.containsKey( c ) ) {
                    newToFind.append( replaceMap.get( c ) );
                } else {
                    newToFind.append( toFind.charAt( i ) );
                }
            }
            return newToFind.toString();
        }
    }

    /**
     * Uses reflection to replace a static Typeface field, named by defaultFontNameToOverride, with
     * a font loaded from assets, so later uses of that default get the custom font. Any failure,
     * such as an unknown field name or a missing asset, is swallowed and leaves the field as it
     * was.
     */
    public static void overrideFont( Context context, String defaultFontNameToOverride,
            String customFontFileName ) {
        try {
            final Typeface customFontTypeface =
                    Typeface.createFromAsset( context.getAssets(), customFontFileName );

            final Field defaultFontTypefaceField =
                    Typeface.class.getDeclaredField( defaultFontNameToOverride );
            defaultFontTypefaceField.setAccessible( true );
            defaultFontTypefaceField.set( null, customFontTypeface );
        } catch( Exception e ) {
        }
    }

    /**
     * Picks the dark or light style from the night-mode setting. Android applies a context theme
     * only to views created after setTheme, so this must run before the layout is inflated.
     */
    public static void applyTheme( Context context ) {
        if( Settings.getInstance().getNightModeActive().equals( "YES" ) ) {
            context.setTheme( R.style.DarkTheme );
        } else {
            context.setTheme( R.style.LightTheme );
        }
    }

    /**
     * Imports every .mjbz file in the import folder on a background thread, while a cancellable
     * horizontal progress dialog counts the files. Screen rotation is locked for the duration and
     * unlocked at the end. An empty or unreadable folder only shows a toast and returns.
     */
    public static void importBooks( final Activity activity ) {
        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_NOSENSOR );
        String importDir =
                Settings.getInstance().getStorageLocation() + File.separator + DIR_IMPORT;
        File dir = new File( importDir );
        final File[] listFiles = dir.listFiles( new FilenameFilter() {
            @Override
            public boolean accept( File dir, String filename ) {
                return filename.endsWith( MaktabaUtils.EXT_BOOK );
            }
        } );
        // listFiles returns null when the folder is missing or cannot be read, and that case is
        // handled like an empty folder.
        if( listFiles == null || listFiles.length == 0 ) {
            Toast.makeText( activity, R.string.import_folder_empty, Toast.LENGTH_SHORT )
                    .show();
            return;
        }

        final ProgressDialog pd = new ProgressDialog( activity );
        pd.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        pd.setMax( listFiles.length );
        pd.setCancelable( true );
        pd.setProgress( 0 );
        pd.setTitle( activity.getString( R.string.import_books ) );
        pd.setCancelable( true );
        pd.setCanceledOnTouchOutside( false );
        // The database helper is fetched once with the application context and shared by every
        // iteration of the thread.
        final DBHelper instance =
                DBHelper.getInstance( activity.getApplicationContext() );

        final Thread t = new Thread() {
            @Override
            public void run() {
                // loop through all mjbz files in import dir

                for( int i = 0; i < listFiles.length && !isInterrupted(); i++ ) {
                    try {
                        BookReader reader = new BookReader(
                                activity.getApplicationContext(),
                                listFiles[i].getAbsolutePath() );
                        Book info = reader.getInformation();
                        // Files whose information cannot be read, or whose book number is not
                        // positive, are skipped and stay in the import folder.
                        if( info != null && info.getMJBN() > 0 ) {
                            int versionBN = 0;
                            Book dbBook = instance.findBookByMJBN( info.getMJBN() );
                            String storageDir = Settings.getInstance().getBooksDir();
                            File bookFile =
                                    new File( storageDir, info.getMJBN() + MaktabaUtils.EXT_BOOK );

                            // An existing book with the same number is deleted first. If that
                            // succeeds, dbBook becomes null and the new copy is added. If it
                            // fails, a toast is shown and the copy is added only when its version
                            // is above 0.
                            if( dbBook != null ) {
                                // delete old version ...
                                boolean result = instance.deleteBook( dbBook );
                                if( result == true ) {
                                    dbBook = null;
                                } else {
                                    // Show error msg
                                    activity.runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText( activity, R.string.book_deletion_failed,
                                                    Toast.LENGTH_SHORT ).show();
                                        }
                                    } );
                                }
                                versionBN = info.getVersion();
                            }

                            if( dbBook == null || versionBN > 0 ) {
                                // A fresh BookReader on the same file reads the book's categories
                                // before the book is added to the database.
                                reader = new BookReader(
                                        activity.getApplicationContext(),
                                        listFiles[i].getAbsolutePath() );
                                List<Category> categories = reader.getCustomBookCategories();
                                instance.addBook( info, categories );
                                // Moving the file into the books folder as <number>.mjbz puts it
                                // where getBookFile looks for it.
                                listFiles[i].renameTo( bookFile );
                            }

                            // remove the file from the import dir after
                            // importing or updating books
                            listFiles[i].delete();
                            // After a successful move, the delete above finds nothing at the old
                            // path; it removes the file only when the file was not moved. A
                            // companion file with the same name plus "-journal" is removed as
                            // well.
                            File journal =
                                    new File( listFiles[i].getAbsolutePath() + "-journal" );
                            if( journal.exists() )
                                journal.delete();
                        }
                    } catch( Exception ex ) {
                    }
                    // Progress advances even when a file was skipped or threw, so the bar reaches
                    // the file count whenever the loop runs to the end.
                    pd.setProgress( i + 1 );
                }

                // Dismissal and the orientation unlock run whether or not the thread was
                // interrupted; after a cancel, only the completion toast is skipped.
                pd.dismiss();
                activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
                if( isInterrupted() )
                    return;
                // Toasts are posted with runOnUiThread because they must be shown from the UI
                // thread.
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( activity, activity.getString( R.string.import_complete ),
                                Toast.LENGTH_SHORT ).show();
                    }
                } );
            }
        };

        // The button is attached after the thread object exists so that its handler can interrupt
        // that thread.
        pd.setButton( ProgressDialog.BUTTON_NEGATIVE,
                activity.getString( R.string.action_cancel ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // Interrupting stops the import before the next book, and no completion
                        // is reported. The dialog is dismissed right away.
                        t.interrupt();
                        dialog.dismiss();
                    }
                } );
        pd.show();

        // The thread starts only after the dialog is shown, so progress updates always have a
        // visible dialog to act on.
        t.start();
    }

    /**
     * Copies from source into target. Any field added to Book must also be added here to carry
     * over.
     */
    public static void factoryBookObjectCopier( Book target, Book source ) {
        // Each field is set through its setter from the matching getter; the target object keeps
        // its identity and the source is not modified.
        target.setDownloadID( source.getDownloadID() );
        target.setMJBN( source.getMJBN() );
        target.setPdf( source.getPdf() );
        target.setName( source.getName() );
        target.setMJAN( source.getMJAN() );
        target.setLang( source.getLang() );
        target.setDescription( source.getDescription() );
        target.setAuthorName( source.getAuthorName() );
        target.setMJBT( source.getMJBT() );
        target.setMJCN( source.getMJCN() );
        target.setVersion( source.getVersion() );
        target.setSortKey( source.getSortKey() );
        target.setResourceID( source.getResourceID() );
        target.setRowVersion( source.getRowVersion() );
        target.setPublisherName( source.getPublisherName() );
        target.setPageNo( source.getPageNo() );
        target.setPageCount( source.getPageCount() );
        target.setMJPN( source.getMJPN() );
        target.setAddBook( source.isAddBook() );
    }

    /**
     * for getting all root paths
     */
    public static List<String> getDataRootPaths( Context context ) {
        // Unlike getWritablePaths, this never tries the volume root. Each available volume yields
        // its app-specific folder with "/files" removed, followed by "MaktabaAhmadiaMuslima", and
        // null entries for unavailable volumes are skipped.
        File[] dirs = ContextCompat.getExternalFilesDirs( context, null );

        List<String> savePosiblePaths = new ArrayList<String>();

        for( File dir : dirs ) {
            if( dir != null )
                savePosiblePaths.add( dir.getAbsolutePath().replace( "/files", "" )
                        + File.separator + "MaktabaAhmadiaMuslima" );
        }
        return savePosiblePaths;
    }

    /**
     * Copies sourceFile into destFile through a 1 KB buffer, creating or truncating the
     * destination. Errors from opening, reading or writing are thrown to the caller.
     */
    public static void copyFile( File sourceFile, File destFile ) throws IOException {
        FileInputStream instream = new FileInputStream( sourceFile );
        FileOutputStream outstream = new FileOutputStream( destFile );
        byte[] buffer = new byte[ 1024 ];
        int length;
        // read returns -1 at end of file, which ends the loop. Each chunk, full or partial, is
        // written using only the length actually read.
        while( ( length = instream.read( buffer ) ) > 0 ) {
            outstream.write( buffer, 0, length );
        }
        instream.close();
        outstream.close();

    }



}
