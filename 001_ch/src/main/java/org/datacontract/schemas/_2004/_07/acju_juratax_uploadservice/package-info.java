/**
 * Fault and status-code types of the Code DI operations (ValidateWithCodeDI, HasAlreadySubmitted).
 * Their WCF namespace is a sub-namespace of Acju.JuraTax.UploadService (the base types'
 * generic-name hash differs); its last segment is not in the sources and is taken as "CodeDI".
 */
@XmlSchema(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", elementFormDefault = XmlNsForm.QUALIFIED)
package org.datacontract.schemas._2004._07.acju_juratax_uploadservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
