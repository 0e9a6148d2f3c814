/*
 * A stored order with no columns beyond those of SyncableEntity.
 */
package com.velmeren.DB.Models;

import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

@Table(name = "DBOrder", id = "_id")
public class DBOrder extends SyncableEntity {
}
