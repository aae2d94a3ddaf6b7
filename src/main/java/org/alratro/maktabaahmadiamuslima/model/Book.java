/*
 * Mutable data holder for one book. On top of the name, sort key, icon and selection it inherits
 * from LibraryItem, it keeps the catalogue ints, the text fields, the PDF file name, the reading
 * page and the download flags. It is Serializable through LibraryItem, so a whole Book can travel
 * as an intent extra and be cast back, as BookInfoActivity does with getSerializableExtra.
 */
package org.alratro.maktabaahmadiamuslima.model;

/**
 * A book of the library or of the download catalogue. pageNo is the page a recent book or
 * favourite opens at; downloadID, addBook and PDFDownload describe a download in progress.
 * favTitle is "" until set, which lists read as "not a favourite".
 */
public class Book extends LibraryItem {

    /**
     * The ints stay 0 until a setter runs, so a Book built without a page count shows 0 in
     * BookInfoActivity.
     */
    private int mjbn, mjcn, mjan, mjbt, mjpn, version, pageCount, pageNo, rowVersion;
    private String description, pdf, lang, authorName, publisherName;
    private String favTitle = "";
    /**
     * A long, the same type DownloadManager uses for its request ids; it stays 0 until set.
     */
    private long downloadID;
    private boolean addBook, PDFDownload;


    /**
     * The first five ints have capitalised accessors (getMJBN for mjbn, setMJBT for mjbt), and
     * callers must use that spelling.
     */
    public int getMJBN() {
        return mjbn;
    }

    public void setMJBN(int mjbn) {
        this.mjbn = mjbn;
    }

    public int getMJCN() {
        return mjcn;
    }

    public void setMJCN(int mjcn) {
        this.mjcn = mjcn;
    }

    public int getMJAN() {
        return mjan;
    }

    public void setMJAN(int mjan) {
        this.mjan = mjan;
    }

    public int getMJBT() {
        return mjbt;
    }

    public void setMJBT(int mjbt) {
        this.mjbt = mjbt;
    }

    public int getMJPN() {
        return mjpn;
    }

    public void setMJPN(int mjpn) {
        this.mjpn = mjpn;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Holds a file name, not a path: after a PDF download the tests expect "102.pdf" here.
     */
    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getFavTitle() {
        return favTitle;
    }


    public long getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(long downloadID) {
        this.downloadID = downloadID;
    }

    public boolean isAddBook() {
        return addBook;
    }

    public void setAddBook(boolean addBook) {
        this.addBook = addBook;
    }

    public boolean isPDFDownload() {
        return PDFDownload;
    }

    public void setPDFDownload(boolean PDFDownload) {
        this.PDFDownload = PDFDownload;
    }
}
