/*
 * JAXB-mapped enum of the status codes a dispatcher fault can report. Each constant keeps the
 * exact string used in XML, and fromValue turns such a string back into a constant.
 * FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4Qt uses it as the type of its ErrorCode
 * element.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DispatcherStatusCode", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault")
@XmlEnum
public enum DispatcherStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("FileManipulationError")
    FILE_MANIPULATION_ERROR("FileManipulationError"),
    @XmlEnumValue("DoducoInsertionFailed")
    DODUCO_INSERTION_FAILED("DoducoInsertionFailed"),
    @XmlEnumValue("GuidForContribuableNumberNotFound")
    GUID_FOR_CONTRIBUABLE_NUMBER_NOT_FOUND("GuidForContribuableNumberNotFound"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError"),
    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),
    @XmlEnumValue("DispatchingError")
    DISPATCHING_ERROR("DispatchingError"),
    @XmlEnumValue("RollBackError")
    ROLL_BACK_ERROR("RollBackError"),
    @XmlEnumValue("DeletingFileError")
    DELETING_FILE_ERROR("DeletingFileError"),
    @XmlEnumValue("UpdateStatusError")
    UPDATE_STATUS_ERROR("UpdateStatusError"),
    @XmlEnumValue("InvalidCodeDI")
    INVALID_CODE_DI("InvalidCodeDI"),
    @XmlEnumValue("VerifyCodeDIError")
    VERIFY_CODE_DI_ERROR("VerifyCodeDIError"),
    @XmlEnumValue("GetCommuneError")
    GET_COMMUNE_ERROR("GetCommuneError"),
    @XmlEnumValue("InvalidStatusCode")
    INVALID_STATUS_CODE("InvalidStatusCode"),
    @XmlEnumValue("InvalidWorkflowState")
    INVALID_WORKFLOW_STATE("InvalidWorkflowState");
    private final String value;

    DispatcherStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Does a linear, case-sensitive search over all constants. For example, fromValue("Ok")
     * returns OK, while "OK", an unknown string or null ends the loop with no match and throws
     * IllegalArgumentException carrying that input.
     */
    public static DispatcherStatusCode fromValue(String v) {
        for (DispatcherStatusCode c: DispatcherStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
