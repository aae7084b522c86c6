package app.cache.key;

import java.util.Objects;

/** Who a cached entry belongs to, told apart by its id. */
public class Owner {

    public final Object id;

    public Owner(Object id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Owner)) return false;
        return Objects.equals(id, ((Owner) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
