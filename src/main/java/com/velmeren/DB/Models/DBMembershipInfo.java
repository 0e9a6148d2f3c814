/*
 * A stored membership of a customer, with its name, price, start date, cancellation date and stop
 * reason.
 */
package com.velmeren.DB.Models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

import java.util.Date;

@Table(name = "DBMembershipInfo", id = "_id")
public class DBMembershipInfo extends SyncableEntity {
    @Column
    public Integer customerId;

    @Column
    public String name;

    @Column
    public Double price;

    @Column
    public Date startDate;

    @Column
    public Date cancellationDate;

    @Column
    public String stopReason;
}
