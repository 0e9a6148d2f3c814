package com.velmeren.DB.Models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

@Table(name = "DBCategory", id = "_id")
public class DBCategory extends SyncableEntity {
    @Column
    public String name;

    @Column
    public Integer companyId;

    /**
     * An ARGB colour; products without their own colour show it.
     */
    @Column
    public Integer buttonColor;
}
