package solrenia.gui.util;

import java.sql.SQLException;
import java.util.Date;

import solrenia.sql.tables.Presentation;
import solrenia.sql.tables.SeminarType;

/**
 * One row of the DelayedPaymentViewerControl: a booked presentation, the day it was billed and
 * the charge of the presentation's seminar type. Two items are equal when presentation id and
 * billed date are equal.
 */
public class DelayedPaymentItem {
  private int presentationId;
  /**
   * null while the booking is not billed.
   */
  private Date billed;
  /**
   * Read once on creation; null when the seminar type has no charge.
   */
  private Float charge;
  
  /**
   * Reads the charge from the seminar type of the given presentation.
   * @throws SQLException If there is an error reading the seminar type.
   */
  public DelayedPaymentItem(int presentationId, Date billed) throws SQLException {
    this.presentationId = presentationId;
    this.billed = billed;
    SeminarType seminarType = Presentation.getSeminarTypeForPresId(presentationId);
    // Without a seminar type the charge also stays null.
    if (seminarType != null) {
      charge = seminarType.getCharge();
    }
  }
  
  public int getPresentationId() {
    return presentationId;
  }
  
  public Date getBilled() {
    return billed;
  }
  
  public Float getCharge() {
    return charge;
  }
  
  public int hashCode() {
    // Items equal by equals have the same presentation id, so the id alone is a valid hash.
    return presentationId;
  }
  
  public boolean equals(Object other) {
    if (!(other instanceof DelayedPaymentItem)) {
      return false;
    }
    DelayedPaymentItem otherItem = (DelayedPaymentItem) other;
    if (presentationId != otherItem.presentationId) {
      return false;
    }
    if (billed == null) {
      return otherItem.billed == null;
    }
    // Compares getTime() rather than calling Date.equals, so a Date and a Timestamp for the same
    // millisecond count as equal in both directions.
    return otherItem.billed != null && billed.getTime() == otherItem.billed.getTime();
  }
}
