/*
 * Holds one reseller record as thirteen values set once by the constructor and exposed only
 * through getters, so this class offers no way to change a record after it is built. Every value
 * except status is a String, including id, p_id and balance, so any numeric use of those needs
 * parsing by the caller.
 */
package com.zalvonia.amarrechargesuperadmin.models;

public class MyResellerModel {

    private String id;
    private String username;
    private String name;
    private String mobile;
    private String email;
    private String custype;
    private String p_id;
    private String balance;
    /**
     * The only int field, and no set of allowed values is enforced.
     */
    private int status;
    private String nid;
    private String birth;
    private String create_date;
    private String parent_name;

    /**
     * Thirteen positional parameters, twelve of them Strings, so arguments given in the wrong
     * order compile and end up in the wrong fields.
     */
    public MyResellerModel(String id, String username, String name, String mobile, String email,
                           String custype, String p_id, String balance, int status, String nid,
                           String birth, String create_date, String parent_name) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.custype = custype;
        this.p_id = p_id;
        this.balance = balance;
        this.status = status;
        this.nid = nid;
        this.birth = birth;
        this.create_date = create_date;
        this.parent_name = parent_name;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCustype() {
        return custype;
    }

    public String getP_id() {
        return p_id;
    }

    public String getBalance() {
        return balance;
    }

    public int getStatus() {
        return status;
    }

    public String getNid() {
        return nid;
    }

    public String getBirth() {
        return birth;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getParent_name() {
        return parent_name;
    }
}
