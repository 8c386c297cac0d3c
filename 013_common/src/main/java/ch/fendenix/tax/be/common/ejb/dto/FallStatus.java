/*
 * Records a case's progress as six timestamps, tsDownload through tsUpload, plus a
 * statusQuittierung string, each stored and returned through plain accessors. Nothing here orders
 * the timestamps or ties statusQuittierung to tsQuittierung, and a null field means that value was
 * never set.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import java.util.Date;

public class FallStatus {
    /**
     * The Dates are kept by reference, so a caller that mutates a Date passed to a setter or
     * returned by a getter also changes this object's state.
     */
    private Date      tsDownload           = null;
    private Date      tsAkzeptierung       = null;
    private Date      tsInitialisierung    = null;
    private Date      tsFreigabe           = null;
    private Date      tsQuittierung        = null;
    private Date      tsUpload             = null;
    private String    statusQuittierung    = null;

    public Date getTsDownload() {
        return tsDownload;
    }

    public void setTsDownload(Date tsDownload) {
        this.tsDownload = tsDownload;
    }

    public Date getTsAkzeptierung() {
        return tsAkzeptierung;
    }

    public void setTsAkzeptierung(Date tsAkzeptierung) {
        this.tsAkzeptierung = tsAkzeptierung;
    }

    public Date getTsInitialisierung() {
        return tsInitialisierung;
    }

    public void setTsInitialisierung(Date tsInitialisierung) {
        this.tsInitialisierung = tsInitialisierung;
    }

    public Date getTsFreigabe() {
        return tsFreigabe;
    }

    public void setTsFreigabe(Date tsFreigabe) {
        this.tsFreigabe = tsFreigabe;
    }

    public Date getTsQuittierung() {
        return tsQuittierung;
    }

    public void setTsQuittierung(Date tsQuittierung) {
        this.tsQuittierung = tsQuittierung;
    }

    public Date getTsUpload() {
        return tsUpload;
    }

    public void setTsUpload(Date tsUpload) {
        this.tsUpload = tsUpload;
    }

    public String getStatusQuittierung() {
        return statusQuittierung;
    }

    public void setStatusQuittierung(String statusQuittierung) {
        this.statusQuittierung = statusQuittierung;
    }

}
