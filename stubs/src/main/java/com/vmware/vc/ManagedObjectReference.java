/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.Objects;

/**
 * Two references are equal when their type and value are, as the project's lists and sets of
 * references need.
 */
public class ManagedObjectReference implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ManagedObjectReference && Objects.equals(type, ((ManagedObjectReference) other).type)
                && Objects.equals(value, ((ManagedObjectReference) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }
}
