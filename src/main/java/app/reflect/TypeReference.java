/*
 * Holds a generic Type captured at construction, so callers can pass parameterized types such as
 * lists of a model where a Class would lose them.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T from the subclass's generic superclass, e.g. {@code new TypeReference<Foo>() {}}.
 */
public abstract class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        // A direct subclass without a type argument has no ParameterizedType superclass, and this
        // cast throws ClassCastException.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
