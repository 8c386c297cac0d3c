package com.microsoft.schemas._2003._10.serialization.arrays;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A WCF string array: one "string" element per entry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfstring", propOrder = {
    "strings"
})
public class ArrayOfstring {

    // A null entry in the list is written as a nil string element rather than dropped, so the
    // positions of the other entries are kept.
    @XmlElement(name = "string", nillable = true)
    protected List<String> strings;

    // The list is created on first access and returned live: callers add to it directly, since
    // there is no setter.
    public List<String> getStrings() {
        if (strings == null) {
            strings = new ArrayList<String>();
        }
        return this.strings;
    }

}
