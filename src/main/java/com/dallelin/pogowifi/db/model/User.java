/*
 * Maps a local user to the ORMLite table User: a generated integer id and two text columns,
 * username and email, read and written through plain getters and setters.
 */
package com.dallelin.pogowifi.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A local user of this phone (name and e-mail).
 */
@DatabaseTable(tableName = "User")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite lets the database assign this id when the row is created and writes it back into the
     * object, so a new object need not set it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String username;

    @DatabaseField
    private String email;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
