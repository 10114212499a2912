/*
 * Stores each passenger of a job in the JobPassenger table through DBFlow, and inserts that
 * conflict replace the old row. Queries look rows up by qru plus passengerId.
 * copyPassengerDataFromJobMessagePassenger fills a row from an incoming JobMessagePassenger, the
 * static finders read rows back by qru, and passwordMatch checks a typed password against the
 * stored one. The embark and disembark dates live only on the stored row and are never filled from
 * the message.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * With REPLACE, an insert that hits a uniqueness conflict deletes the existing row and writes the
 * new one instead of failing.
 */
@Table(database = TaxifoneDriverDatabase.class, insertConflict = ConflictAction.REPLACE)
public class JobPassenger extends BaseModel implements Serializable {

    @Column
    private String qru;

    @Column
    private String passengerId;

    @Column
    private String name;

    @Column
    private String mobile;

    @Column
    private String re;

    @Column
    private String password;

    @Column
    private String addressOrigin;

    @Column
    private String addressOriginReference;

    /**
     * Coordinates are nullable Doubles, so a row may be stored with no origin or destination
     * position.
     */
    @Column
    private Double latitudeOrigin;

    @Column
    private Double longitudeOrigin;

    @Column
    private String addressDestination;

    @Column
    private Double latitudeDestination;

    @Column
    private Double longitudeDestination;

    @Column
    private String validateStartDistance;

    @Column
    private Date embarkedAt;

    @Column
    private Date disembarkedAt;

    /**
     * Sorts on a text column, so passenger ids compare as strings: 10 sorts before 2. An unknown
     * qru gives an empty list.
     */
    public static List<JobPassenger> findAllByQruOrderByPassengerId(String qru) {
        return SQLite.select().from(JobPassenger.class)
            .where(JobPassenger_Table.qru.eq(qru))
            .orderBy(JobPassenger_Table.passengerId, true)
            .queryList();
    }

    /**
     * querySingle returns the first matching row, or null when none matches.
     */
    public static JobPassenger findByQruAndPassengerId(String qru, String passengerId) {
        return SQLite.select().from(JobPassenger.class)
            .where(JobPassenger_Table.qru.eq(qru))
            .and(JobPassenger_Table.passengerId.eq(passengerId))
            .querySingle();
    }

    public static void copyPassengerDataFromJobMessagePassenger(JobMessagePassenger source, JobPassenger target) {
        target.setPassengerId(source.getId());
        target.setName(source.getName());
        target.setMobile(source.getMobile());
        target.setRe(source.getRe());
        target.setPassword(source.getPassword());
        target.setAddressOrigin(source.getAddressOrigin());
        target.setAddressOriginReference(source.getAddressOriginReference());
        target.setLatitudeOrigin(DoubleUtil.toDouble(source.getLatitudeOrigin(), null));
        target.setLongitudeOrigin(DoubleUtil.toDouble(source.getLongitudeOrigin(), null));
        target.setAddressDestination(source.getAddressDestination());
        target.setLatitudeDestination(DoubleUtil.toDouble(source.getLatitudeDestination(), null));
        target.setLongitudeDestination(DoubleUtil.toDouble(source.getLongitudeDestination(), null));
        target.setValidateStartDistance(source.getValidateStartDistance());
    }

    public boolean passwordMatch(String clearPassword) {

        if ( TaxifoneDriverApplication.getInstance().isDebuggable() ) {
            return true;
        }
        // A null stored password never matches. Once a stored password exists, clearPassword must
        // not be null, because equals and the hash helpers are called on it.
        if (password == null) {
            return false;
        }
        // The stored password may be the clear text or a prefix of its SHA-1 or MD5 hash.
        return clearPassword.equals(password)
            || StringUtil.toSHA1(clearPassword).toLowerCase().startsWith(password.toLowerCase())
            || StringUtil.toMD5(clearPassword).toLowerCase().startsWith(password.toLowerCase());
    }


    public String getQru() {
        return qru;
    }

    public void setQru(String qru) {
        this.qru = qru;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public void setAddressOrigin(String addressOrigin) {
        this.addressOrigin = addressOrigin;
    }

    public String getAddressOriginReference() {
        return addressOriginReference;
    }

    public void setAddressOriginReference(String addressOriginReference) {
        this.addressOriginReference = addressOriginReference;
    }

    public Double getLatitudeOrigin() {
        return latitudeOrigin;
    }

    public void setLatitudeOrigin(Double latitudeOrigin) {
        this.latitudeOrigin = latitudeOrigin;
    }

    public Double getLongitudeOrigin() {
        return longitudeOrigin;
    }

    public void setLongitudeOrigin(Double longitudeOrigin) {
        this.longitudeOrigin = longitudeOrigin;
    }

    public String getAddressDestination() {
        return addressDestination;
    }

    public void setAddressDestination(String addressDestination) {
        this.addressDestination = addressDestination;
    }

    public Double getLatitudeDestination() {
        return latitudeDestination;
    }

    public void setLatitudeDestination(Double latitudeDestination) {
        this.latitudeDestination = latitudeDestination;
    }

    public Double getLongitudeDestination() {
        return longitudeDestination;
    }

    public void setLongitudeDestination(Double longitudeDestination) {
        this.longitudeDestination = longitudeDestination;
    }

    public String getValidateStartDistance() {
        return validateStartDistance;
    }

    public void setValidateStartDistance(String validateStartDistance) {
        this.validateStartDistance = validateStartDistance;
    }

    public Date getEmbarkedAt() {
        return embarkedAt;
    }

    public void setEmbarkedAt(Date embarkedAt) {
        this.embarkedAt = embarkedAt;
    }

    public Date getDisembarkedAt() {
        return disembarkedAt;
    }

    public void setDisembarkedAt(Date disembarkedAt) {
        this.disembarkedAt = disembarkedAt;
    }
}
