/*
 * Fixed string names for a book's fields: name, PDF, description, publisher and author numbers and
 * names, category, type, version, page count, language, sort key and book number. Some values are
 * spelled-out words and others are short upper-case codes, and this file only declares them.
 */
package org.alratro.maktabaahmadiamuslima.Utils;

public class BookConstant {
    public static final String MAKTABA_NAME="Name";
    public static final String MAKTABA_PDF="PDF";

    public static final String MAKTABA_DESCRIPTION="Description";
    public static final String MAKTABA_PUBLISHER_NUMBER="MJPN";
    public static final String MAKTABA_PUBLISHER_NAME="PNAME";
    public static final String MAKTABA_AUTHOR_NUMBER="MJAN";
    public static final String MAKTABA_AUTHOR_NAME="ANAME";
    public static final String MAKTABA_CATEGORY_NUMBER="MJCN";
    public static final String MAKTABA_BOOK_TYPE="MJBT";
    public static final String MAKTABA_BOOK_VERSION="Version";
    public static final String MAKTABA_BOOK_PAGECOUNT="PageCount";
    public static final String MAKTABA_BOOK_LANGUAGE="Language";
    public static final String MAKTABA_BOOK_SORTKEY="SortKey";
    public static final String MAKTABA_BOOK_NUMBER="MJBN";


}
