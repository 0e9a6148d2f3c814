/*
 * A stored booking of a resource for a customer, as an appointment or a boarding, over a check-in
 * and check-out period. getType reads the stored integer through Type.fromId.
 * getResourceOverlapCounts builds a raw SQL query, so its argument list must stay in the same
 * order as the placeholders it appends.
 */
package com.velmeren.DB.Models;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.velmeren.isskit.DB.SyncableEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Table(name = "DBBooking", id = "_id")
public class DBBooking extends SyncableEntity {
    public enum Type {
        Appointment(1),
        Boarding(2);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * An unknown or null id gives Appointment rather than null, so getType never returns null.
         */
        public static Type fromId(Integer id) {
            for (Type type : values()) {
                if (id != null && type.id == id) {
                    return type;
                }
            }
            return Appointment;
        }
    }

    @Column
    public Integer type;

    @Column
    public Integer resourceId;

    @Column
    public Integer customerId;

    @Column
    public Integer companyId;

    @Column
    public Date checkInDate;

    @Column
    public Date checkOutDate;

    public Type getType() {
        return Type.fromId(type);
    }

    /**
     * Stored, non-deleted bookings of the type whose period overlaps [checkIn, checkOut), counted per
     * resource id. Bookings whose mobile id is excluded are left out. Without both dates nothing
     * overlaps.
     */
    public static Map<Integer, Integer> getResourceOverlapCounts(Type type, Date checkIn, Date checkOut, Set<Long> excludedMobileIds) {
        Map<Integer, Integer> counts = new HashMap<>();
        if (checkIn == null || checkOut == null) {
            return counts;
        }

        // Two periods overlap when each starts before the other ends, so a booking of 10:00–12:00
        // against 11:00–13:00 counts, but one ending at 11:00 does not, because 11:00 > 11:00 is
        // false.
        StringBuilder sql = new StringBuilder("SELECT resourceId, COUNT(*) FROM DBBooking WHERE isDeleted = 0"
                + " AND resourceId IS NOT NULL AND type = ? AND checkInDate < ? AND checkOutDate > ?");
        List<String> args = new ArrayList<>();
        // These three values follow the order of the three placeholders above; the dates go in as
        // getTime() milliseconds, checkOut before checkIn.
        args.add(String.valueOf(type.getId()));
        args.add(String.valueOf(checkOut.getTime()));
        args.add(String.valueOf(checkIn.getTime()));
        // Each excluded id adds one more placeholder after the three fixed ones, and null ids add
        // nothing.
        for (Long mobileId : excludedMobileIds) {
            if (mobileId != null) {
                sql.append(" AND mobileId != ?");
                args.add(String.valueOf(mobileId));
            }
        }
        sql.append(" GROUP BY resourceId");

        Cache.getTableInfo(DBBooking.class);
        try (Cursor cursor = Cache.openDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                // Grouping gives one row per resource, so each resource id is put only once.
                counts.put(cursor.getInt(0), cursor.getInt(1));
            }
        }
        return counts;
    }
}
