/*
 * Describes a named field together with annotation instances keyed by their annotation type. A
 * descriptor comes from of(name) with no properties, or from builder(name) followed by addProperty
 * calls and build. build copies the map into an unmodifiable one, so later addProperty calls on
 * the same builder don't change descriptors already built. Equality and the hash code both use the
 * name and the property map.
 */
package app.descriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        // Maps compare entry by entry, so two descriptors are equal when they have the same name
        // and equal annotations under the same types.
        if (!this.name.equals(fieldDescriptor.name) || !this.properties.equals(fieldDescriptor.properties)) {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes in the 31-based form, matching equals, which uses the same two
        // fields.
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    public static final class Builder {
        private final String name;
        /**
         * This stays null until the first addProperty call, so build uses the shared empty map for
         * a builder that got no properties.
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            // The copy is taken at build time, so one builder can produce several descriptors,
            // each fixed at the properties it had then.
            return new FieldDescriptor(this.name, this.properties == null ? Collections.<Class<?>, Object>emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }

        @NonNull
        public <T extends Annotation> Builder addProperty(@NonNull T property) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }
            // Keys are annotation types, so a second annotation of the same type replaces the
            // first.
            this.properties.put(property.annotationType(), property);
            return this;
        }
    }

    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public static Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public <T extends Annotation> T getProperty(@NonNull Class<T> type) {
        // Returns null when no property of that type was added. The cast matches because each
        // value is stored under its own annotation type.
        return (T) this.properties.get(type);
    }

    @Override
    @NonNull
    public String toString() {
        // Only the annotation values are printed, since each key is the type of its value.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
