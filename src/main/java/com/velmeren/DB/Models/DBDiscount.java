/*
 * A stored discount that adds only its code to what SyncableEntity holds.
 */
package com.velmeren.DB.Models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

@Table(name = "DBDiscount", id = "_id")
public class DBDiscount extends SyncableEntity {
    @Column
    public String code;
}
