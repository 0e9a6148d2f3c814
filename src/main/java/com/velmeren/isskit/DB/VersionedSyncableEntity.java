package com.velmeren.isskit.DB;

/**
 * An entity that the back office keeps versions of.
 */
public abstract class VersionedSyncableEntity extends SyncableEntity {
}
