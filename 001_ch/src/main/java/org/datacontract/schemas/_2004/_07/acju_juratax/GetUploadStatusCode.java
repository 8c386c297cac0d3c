/*
 * Closed set of GetUploadStatus result values, each one mapped to its exact XML text through
 * @XmlEnumValue and the value field.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetUploadStatusCode")
@XmlEnum
public enum GetUploadStatusCode {


    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),

    @XmlEnumValue("Ok")
    OK("Ok"),

    @XmlEnumValue("BadOrExpiredToken")
    BAD_OR_EXPIRED_TOKEN("BadOrExpiredToken"),

    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),

    @XmlEnumValue("GetUploadStatusError")
    GET_UPLOAD_STATUS_ERROR("GetUploadStatusError"),

    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    private final String value;

    GetUploadStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive lookup, so "BadOrExpiredToken" returns BAD_OR_EXPIRED_TOKEN, while
     * "badorexpiredtoken", null or any text that is not listed throws IllegalArgumentException.
     */
    public static GetUploadStatusCode fromValue(String v) {
        for (GetUploadStatusCode c: GetUploadStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
