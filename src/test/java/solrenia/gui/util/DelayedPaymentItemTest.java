/*
 * Checks DelayedPaymentItem against the database. Its charge must come from the seminar type of
 * the item's presentation, and a type without a charge gives null. DistinctVector must reject an
 * item equal to one it already holds. Equal means the same presentation and the same billing time,
 * where two nulls count as equal and one day later counts as new.
 */
package solrenia.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import solrenia.sql.access.DBAccess;
import solrenia.sql.tables.PublicPresentation;
import solrenia.sql.tables.SeminarType;
import solrenia.sql.util.DistinctVector;

class DelayedPaymentItemTest {

    @Test
    void chargeComesFromTheSeminarTypeAndItemsAreDistinct() throws Exception {
        DBAccess.init();
        SeminarType charged = newSeminarType(250.5f);
        SeminarType free = newSeminarType(null);
        try {
            int presId = newPresentation(charged);
            // A java.sql.Date; the plain Date built from the same millis below must count as the
            // same item.
            Date billed = new java.sql.Date(1700000000000L);

            DelayedPaymentItem item = new DelayedPaymentItem(presId, billed);
            assertEquals(Float.valueOf(250.5f), item.getCharge());
            assertNull(new DelayedPaymentItem(newPresentation(free), billed).getCharge());

            DistinctVector<DelayedPaymentItem> items = new DistinctVector<DelayedPaymentItem>();
            assertTrue(items.add(item));
            // Same presentation and same millis in a plain java.util.Date: add returns false, so
            // the Date subclass makes no difference.
            assertFalse(items.add(new DelayedPaymentItem(presId, new Date(billed.getTime()))));
            // Two null billing dates: the first is accepted and the second rejected, so nulls
            // compare equal.
            assertTrue(items.add(new DelayedPaymentItem(presId, null)));
            assertFalse(items.add(new DelayedPaymentItem(presId, null)));
            // 86400000 ms is one day, so a billing date one day later is a distinct item.
            assertTrue(items.add(new DelayedPaymentItem(presId, new Date(billed.getTime() + 86400000L))));
        } finally {
            // deleting the seminar types cascades to their presentations
            SeminarType.removeFromDB(Arrays.asList(charged, free));
        }
    }

    /**
     * All fields but the short title, the charge and the two stamps stay null; newPresentation
     * reads getId afterwards, so the insert must leave the new id on the object.
     */
    private static SeminarType newSeminarType(Float charge) throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        SeminarType type = new SeminarType(0, "DPITest", null, null, null, null, null, null, null,
                null, null, charge, null, null, now, now);
        type.insertIntoDB();
        return type;
    }

    private static int newPresentation(SeminarType type) throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return new PublicPresentation(0, type.getId(), null, null, null, null, null, null, null, null,
                null, null, null, "", "", false, null, null, now, now).insertIntoDB();
    }
}
