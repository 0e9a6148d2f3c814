package com.velmeren.DB.Models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

/**
 * A receipt to print and whether to open the cash drawer; a task without receipt text only
 * opens the drawer. The outcome is null until the job ends.
 */
@Table(name = "DBPrintTask", id = "_id")
public class DBPrintTask extends SyncableEntity {
    public enum Status { Printed, Failed, Interrupted }

    @Column
    public String receiptText;

    @Column
    public boolean openDrawer;

    @Column
    public Status status;

    @Column
    public String error;

    public boolean isDrawerOnly() {
        return receiptText == null;
    }
}
