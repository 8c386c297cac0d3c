/*
 * Holds an optional pair of java.sql.Date bounds: the two-argument constructor sets valueExists
 * true even when both dates are null, while the no-argument constructor leaves it false, and
 * neither setter changes valueExists.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import java.sql.Date;

public class ZeitSpanne {

  Date zeitraum_von = null;
  Date zeitraum_bis = null;
  boolean valueExists = false;

  public ZeitSpanne(Date von, Date bis) {
    zeitraum_von = von;
    zeitraum_bis = bis;
    valueExists = true;
  }

  public boolean isValueExists() {
    return valueExists;
  }

  public ZeitSpanne() {
  }

  public Date getZeitraum_von() {
    return zeitraum_von;
  }

  public Date getZeitraum_bis() {
    return zeitraum_bis;
  }

  public void setZeitraum_von(Date zeitraumVon) {
    zeitraum_von = zeitraumVon;
  }

  public void setZeitraum_bis(Date zeitraumBis) {
    zeitraum_bis = zeitraumBis;
  }

}
