/*
 * A stored payment with no columns beyond those of SyncableEntity.
 */
package com.velmeren.DB.Models;

import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

@Table(name = "DBPayment", id = "_id")
public class DBPayment extends SyncableEntity {
}
