/*
 * Supplies an array-typed atom-function parameter by gathering every Para whose upper-cased name
 * equals pName, in list order, and building a fresh array of elementType from their suppliers each
 * time the returned Supplier is called. A missing required parameter is recorded as an error and
 * yields null; a missing optional one yields an empty array.
 */
package mirevel.atom;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.util.List;

import mirevel.engine.context.Err;
import mirevel.engine.tags.action.Para;

class ArrayParamProvider extends AtomFactory.ParamProvider {

    /**
     * Matched against upper-cased Para names, so a pName holding lower-case letters never matches.
     */
    private final String pName;
    private final Class elementType;
    private final boolean required;
    private final String fname;

    ArrayParamProvider(String pName, Class elementType, boolean required, String fname) {
        this.pName = pName;
        this.elementType = elementType;
        this.required = required;
        this.fname = fname;
    }

    public Supplier getParamSupplier(List<Para> paras) {
        final List<Supplier> list = Lists.newArrayList();
        for (Para each : paras) {
            if (each.getName().toUpperCase().equals(pName)) {
                list.add(each.getSupplierForType(elementType));
            }
        }
        if (required && list.isEmpty()) {
            Err.addError("原子函数%s缺少必需的参数%s", fname, pName);
            return null;
        } else if (list.isEmpty()) {
            return new Supplier() {
                public Object get() {
                    return Array.newInstance(elementType, 0);
                }
            };
        } else {
            return new Supplier() {
                public Object get() {
                    // Element values are read from the suppliers on every call, so repeated calls
                    // can see changed values; Array.set unwraps boxed values when elementType is
                    // primitive.
                    Object obj = Array.newInstance(elementType, list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Array.set(obj, i, list.get(i).get());
                    }
                    return obj;
                }
            };
        }
    }

    public String getName() {
        return pName;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isArrayParam() {
        return true;
    }
}
