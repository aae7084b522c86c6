package app.descriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable field name plus properties keyed by annotation type. Two descriptors are equal only
 * when both the name and the whole property map match.
 */
public final class FieldDescriptor {

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        if (!this.name.equals(fieldDescriptor.name) || !this.properties.equals(fieldDescriptor.properties)) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal descriptors get equal hashes.
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    public static final class Builder {
        private final String name;
        private Map<Class<?>, Object> properties = null;

        Builder(String str) {
            this.name = str;
        }

        @NonNull
        public FieldDescriptor build() {
            // The map is copied, so later addProperty calls on this builder don't change
            // descriptors already built. With no properties, the shared empty map is used.
            return new FieldDescriptor(this.name, this.properties == null ? Collections.<Class<?>, Object>emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }

        @NonNull
        public <T extends Annotation> Builder addProperty(@NonNull T t) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }
            // Keyed by the annotation's own type, so adding a second annotation of the same type
            // replaces the first.
            this.properties.put(t.annotationType(), t);
            return this;
        }
    }

    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String str, Map<Class<?>, Object> map) {
        this.name = str;
        this.properties = map;
    }

    @NonNull
    public static Builder builder(@NonNull String str) {
        return new Builder(str);
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String str) {
        return new FieldDescriptor(str, Collections.emptyMap());
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public <T extends Annotation> T getProperty(@NonNull Class<T> cls) {
        // Returns null when no property of this type was added. The cast holds because each value
        // is stored under its own annotation type.
        return (T) this.properties.get(cls);
    }

    @Override
    @NonNull
    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
