/*
 * A stored marketing campaign that adds only its code to what SyncableEntity holds.
 */
package com.velmeren.DB.Models;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

@Table(name = "DBMarketingCampaign", id = "_id")
public class DBMarketingCampaign extends SyncableEntity {
    @Column
    public String code;
}
