package com.velmeren.isskit.Helpers;

/**
 * Entity types as the audit log stores them; the ids are stored, so they must not change.
 */
public enum FranposEntityType {
    Product(1);

    public final int id;

    FranposEntityType(int id) {
        this.id = id;
    }
}
