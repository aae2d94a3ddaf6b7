/*
 * Plain record for one code entry: an integer id, the code string, a name, and text fields for
 * other names, source, status, uses, extra uses, functions and health information. The setters
 * store values without checks, so any field may be null until it is populated.
 */
package org.alratro.maktabaahmadiamuslima.model;

public class Ecode {

    /**
     * The fields have package access, so classes in the model package can read or write them
     * without the accessors.
     */
    int id;
    String ecode;
    String name;
    String extra_uses;
    String functions;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }
    /**
     * These fields are declared after some of the accessors but belong to the same record, and
     * each has its own getter and setter below.
     */
    String health_info;
    String other_name;
    String source;
    String status;
    String uses;

    public String getEcode() {
        return ecode;
    }

    public String getExtra_uses() {
        return extra_uses;
    }

    public String getFunctions() {
        return functions;
    }

    public String getHealth_info() {
        return health_info;
    }

    public String getOther_name() {
        return other_name;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getUses() {
        return uses;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setExtra_uses(String extra_uses) {
        this.extra_uses = extra_uses;
    }

    public void setFunctions(String functions) {
        this.functions = functions;
    }

    public void setHealth_info(String health_info) {
        this.health_info = health_info;
    }

    public void setOther_name(String other_name) {
        this.other_name = other_name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUses(String uses) {
        this.uses = uses;
    }
}
