/*
 * Plain holder for one publisher row sent by the update service: mjpn, name, introduction and
 * rowVersion, each with one getter and one setter and no checks.
 */
package org.alratro.maktabaahmadiamuslima.model;

/**
 * A publisher record from the update service, stored by DBHelper.addPublisher.
 */
public class Publisher {

    /**
     * Ints default to 0 and strings to null until their setters run.
     */
    private int mjpn, rowVersion;
    private String name, introduction;

    public int getMjpn() {
        return mjpn;
    }

    public void setMjpn(int mjpn) {
        this.mjpn = mjpn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }
}
