/*
 * Groups what one book download needs: source and destination URIs, the Book, and a title and
 * description. All are public and set by the constructor.
 */
package org.alratro.maktabaahmadiamuslima.model;

import android.net.Uri;

public class DownloadingBook {

    public Uri uri, destUri;
    public Book book;
    public String title, desc;
    
    public DownloadingBook(Uri uri, Book book, Uri destUri, String title, String desc)
    {
        this.book = book;
        this.uri = uri;
        this.desc = desc;
        this.title = title;
        this.destUri = destUri;
    }
}
